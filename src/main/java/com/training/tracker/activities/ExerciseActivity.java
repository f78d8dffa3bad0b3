/*
 * Shows one exercise's logged entries in three swipeable tabs: a list, a graph drawn in a web
 * view, and summary statistics. It also lets the user add, edit, delete and share entries.
 * onCreate builds one list adapter over mEntries and a pager adapter, and onAttachFragment hands
 * each tab page the shared adapter, the exercise or the list. All tabs therefore read the same
 * mEntries, which updateData refills from the database on every resume and after each save.
 * Sharing first publishes the entry to a server, then posts the returned link to the networks the
 * user toggled.
 */
package com.training.tracker.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.perm.kate.api.Api;
import com.training.ManualActivity;
import com.training.RootActivity;
import com.training.custom.dialog.DurationDialog;
import com.training.helper.SPHelper;
import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.activities.networkauth.SocialNetworkProfiles;
import com.training.tracker.activities.networkauth.TwitAuthActivity;
import com.training.tracker.activities.networkauth.VkAuthActivity;
import com.training.tracker.app.WorkoutTrackerApp;
import com.training.tracker.data.DBUtil;
import com.training.tracker.data.Entry;
import com.training.tracker.data.Exercise;
import com.training.tracker.graph.EntryGraphHandler;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.TempData;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

public class ExerciseActivity extends ActionBarActivity {

 /**
  * Pager and adapter holding the three tab pages: list, graph and statistics.
  */
 ViewPager pagerView;
 FragmentStatePagerAdapter pagerAdapter;

 /**
  * Row adapter over mEntries, handed to ListFragment, so a change to mEntries shows once the
  * adapter is notified.
  */
 private ArrayAdapter<Entry> adapter;

 /**
  * The same list instance is given to the adapter and to StatsFragment, so it is cleared and
  * refilled in place and never replaced.
  */
 private List<Entry> mEntries = new ArrayList<Entry>();

 /**
  * Loaded once in onCreate; its name titles the action bar and is used when sharing.
  */
 private Exercise excercise;

 /**
  * Read from the "typeId" intent extra; new entries are created with it.
  */
 int exerciseId;

 /**
  * Default units: code 0 means kg or km and 1 means lbs or miles, as getWorkoutStr and changeUnits
  * read them.
  */
 private SPHelper mSPHelper;

 /**
  * Holds the stored tokens and user ids for the social networks, read by the posting methods.
  */
 private SocialNetworkProfiles profiles;

 /**
  * Entries are fetched oldest first and then reversed, so the list shows newest first: dates
  * fetched as 1st, 3rd, 5th display as 5th, 3rd, 1st. The list is refilled in place because the
  * adapter and the statistics page hold this same instance.
  */
 private void updateData()
 {
  mEntries.clear();
  mEntries.addAll(DBUtil.fetchEntries(this, exerciseId, "date ASC"));
  Collections.reverse(mEntries);
  adapter.notifyDataSetInvalidated();
 }


 // Builds the workout description from the entry's values and their units
 private String getWorkoutStr(Entry e)
 {
  // Only non-zero parts are added, each followed by a space except the time. Value 50, repeated
  // "10", distance 0 and time "00:30:00" give "50.0 <weight unit> 10 <times> 00:30:00". An entry
  // with nothing set gives an empty string.
  String testInfo="";

  // A weight unit code of 0 picks kilograms; any other code picks pounds.
  if(e.getValue() != 0f) {
   testInfo+=e.getValue()+" "+getResources().
     getString(e.getEdIzmWeight()==0?R.string.weight_kg:R.string.weight_lbs)+" ";
  }
  // The repetition count is a string, so only exactly "0" is skipped; "00" would still be shown.
  if(!e.getRepeated().equals("0")) {
   testInfo+=e.getRepeated()+" "+getResources().
     getString(R.string.repeated_times)+" ";
  }
  if(e.getDistance() != 0f) {
   testInfo+=e.getDistance()+" "+getResources().
     getString(e.getEdIzmDistence()==0? R.string.distance_km:R.string.distance_ml)+" ";
  }
  // A null or empty duration adds nothing.
  if(e.getTime() != null && e.getTime().length() != 0 ) {
   testInfo+=e.getTime();
  }
  return testInfo;
 }

 /**
  * The intent must carry extras; Bundle.getInt returns 0 when the "typeId" key is absent.
  */
 @Override 
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.exercise_detail);

  getSupportActionBar().setDisplayHomeAsUpEnabled(true);

  profiles = new SocialNetworkProfiles(this);

  exerciseId = getIntent().getExtras().getInt("typeId");
  excercise = DBUtil.fetchExercise(this, exerciseId);

  mSPHelper = new SPHelper(this);
  getSupportActionBar().setTitle(excercise.getName());
  final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  // Rows are recycled, so a row view is inflated only when the list passes none to reuse.
  adapter = new ArrayAdapter<Entry>(this, R.layout.entry_list_item, mEntries) {

   @Override
   public View getView(int  position, View  convertView,  ViewGroup  parent) {
    if (convertView == null) {
     convertView = mInflater.inflate(R.layout.entry_list_item, parent, false);
    }

    // Each row shows the entry's date and time, its day sequence number followed by a dot (3
    // becomes "3."), the optional comment and the workout line.
    Entry itemData = getItem(position);
    ((TextView)convertView.findViewById(R.id.date)).setText(DBUtil.dateToString(itemData.getDate(), "dd.MM.yyyy, HH:mm"));
    ((TextView)convertView.findViewById(R.id.number)).setText(itemData.getDaySeq()+".");

    // Visibility is set in both branches because a recycled row may still be hidden from a
    // previous entry without a comment.
    if(itemData.getComment() == null) {
     convertView.findViewById(R.id.comment).setVisibility(View.GONE);
    } else {
     convertView.findViewById(R.id.comment).setVisibility(View.VISIBLE);
     ((TextView)convertView.findViewById(R.id.comment)).setText(itemData.getComment());
    }
    ((TextView)convertView.findViewById(R.id.workout)).setText(getWorkoutStr(itemData));

    return convertView;
   }
  };

  // A fresh fragment is created for each position; the fragments get their data through
  // onAttachFragment, not through constructors.
  pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
   @Override
   public Fragment getItem(int i)
   {
    Fragment fragment;
    switch (i)
    {
     case 0:
     {
      fragment = new ListFragment();
      break;
     }
     case 1:
     {
      fragment = new GraphFragment();
      break;
     }
     case 2:
     {
      fragment = new StatsFragment();
      break;
     }
     default:
     {
      // Any position outside 0 to 2 throws, matching the count of 3 below.
      throw new IndexOutOfBoundsException();
     }
    }
    return fragment;
   }

   @Override
   public int getCount()
   {
    // Must stay equal to the number of cases in getItem and getPageTitle.
    return 3;
   }

   @Override
   public CharSequence getPageTitle(int position) {
    String title;
    switch (position)
    {
     case 0:
     {
      title = getString(R.string.tab_list);
      break;
     }
     case 1:
     {
      title = getString(R.string.tab_graph);
      break;
     }
     case 2:
     {
      title = getString(R.string.tab_stats);
      break;
     }
     default:
     {
      throw new IndexOutOfBoundsException();
     }
    }
    return title;
   }
  };
  // The tab indicator reads its labels from getPageTitle.
  pagerView = (ViewPager)findViewById(R.id.pager);
  pagerView.setAdapter(pagerAdapter);

  TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
  indicator.setViewPager(pagerView);

  // Pages restored by super.onCreate after a recreation were attached before the adapter and the
  // exercise existed, so they get their data now.
  if (getSupportFragmentManager().getFragments() != null)
   for (Fragment fragment : getSupportFragmentManager().getFragments())
    onAttachFragment(fragment);
 }

 /**
  * Reloading on every resume shows entries that changed while the activity was in the background.
  */
 @Override
 protected void onResume() {
  super.onResume();

  updateData();
 }

 /**
  * Called by the framework as each page attaches and again from onCreate for restored pages. It
  * injects the shared data by page type; any other fragment is ignored.
  */
 @Override
 public void onAttachFragment(Fragment fragment)
 {
  if(fragment instanceof ListFragment)
   ((ListFragment)fragment).setAdapter(adapter);
  else if (fragment instanceof GraphFragment)
   ((GraphFragment)fragment).setExercise(excercise);
  else if (fragment instanceof StatsFragment)
   ((StatsFragment)fragment).setEntries(mEntries);
 }

 /**
  * Shows the shared adapter and registers its list for the activity's context menu, handled by
  * onCreateContextMenu and onContextItemSelected.
  */
 public static class ListFragment extends Fragment
 {
  private ArrayAdapter<Entry> adapter;
  public void setAdapter(ArrayAdapter<Entry> a){adapter=a;}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

   View rootView = inflater.inflate(R.layout.entry_list, container, false);

   ListView lv = (ListView)rootView.findViewById(android.R.id.list);
   registerForContextMenu(lv);
   lv.setAdapter(adapter);

   return rootView;
  }
 }

 /**
  * Draws the graph in a web view that loads a local page. The page can call an EntryGraphHandler
  * exposed to JavaScript under the name "testhandler".
  */
 @SuppressLint("JavascriptInterface")
 public static class GraphFragment extends Fragment
 {
  private Exercise excercise;
  public void setExercise(Exercise e){excercise=e;}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

   View rootView = inflater.inflate(R.layout.entry_graph, container, false);

   WebView wv = (WebView)rootView.findViewById(R.id.wv1);

   WorkoutTrackerApp mApp = (WorkoutTrackerApp)getActivity().getApplication();
   EntryGraphHandler mEntryGraphHandler = new EntryGraphHandler(wv, excercise, getActivity(), mApp);

   // JavaScript is enabled and the interface added before loadUrl, so the page can reach the
   // handler while it loads.
   wv.getSettings().setJavaScriptEnabled(true);
   wv.addJavascriptInterface(mEntryGraphHandler, "testhandler");
   wv.loadUrl("file:///android_asset/flot/entry_graph.html");

   return rootView;
  }
 }

 /**
  * Computes count, sum, average, minimum and maximum of the entry values when the view is created.
  * For values 40, 50 and 60 it shows 3, 150.0, 50.0, 40.0 and 60.0. The figures are recomputed
  * only when the view is recreated.
  */
 public static class StatsFragment extends Fragment
 {
  private List<Entry> mEntries;

  public void setEntries(List<Entry> e){mEntries=e;}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

   View rootView = inflater.inflate(R.layout.entry_stats, container, false);

   // With no entries the layout keeps its own text; get(0) would throw on an empty list.
   if(mEntries.size() != 0)
   {
    Entry entry=mEntries.get(0);

    int count = mEntries.size();
    float sumValue = 0;
    // Minimum and maximum start from the first entry so they are not pinned to 0; entries with
    // weight 0 still count.
    float minValue = entry.getValue();
    float maxValue = entry.getValue();
    for(Entry e : mEntries)
    {
     float v = e.getValue();
     sumValue += v;
     if(v < minValue)minValue=v;
     if(v > maxValue)maxValue=v;
    }
    float averageValue = sumValue/count;

    TextView view = (TextView)rootView.findViewById(R.id.statsCount);
    view.setText(""+count);

    view = (TextView)rootView.findViewById(R.id.statsSum);
    view.setText(""+sumValue);

    view = (TextView)rootView.findViewById(R.id.statsAverage);
    view.setText(""+ averageValue);

    view = (TextView)rootView.findViewById(R.id.valueFrom);
    view.setText(""+ minValue);

    view = (TextView)rootView.findViewById(R.id.valueTo);
    view.setText("" + maxValue);
   }

   return rootView;
  }
 }

 /**
  * These navigation handlers take a View to fit a click-handler signature; the view itself is not
  * used.
  */
 public void startHelpActivity(View v){
  Intent intent = new Intent(this, ManualActivity.class);
  startActivity(intent);
 }

 public void startTrackerActivity(View v){
  startActivity(new Intent(this, ShowExercisesListActivity.class));
 }

 public void startProgramsActivity(View v){
  startActivity(new Intent(this, DnevnikTrenirovokActivity.class));
 }

 public void startTimerActivity(View v){
  startActivity(new Intent(this, TimerMain.class));
 }

 public void startRootActivity(View v){
  startActivity(new Intent(this, RootActivity.class));
 }

 /**
  * Reads the dialog field as a float, 0 if it is empty or not a number.
  */
 private Float getFloatOrZero(final View v, int rId)
 {
  String val_s = ((TextView) v.findViewById(rId)).getText().toString();
  float val_f = 0;
  if (val_s.isEmpty()) val_f = 0;
  else {
   try {
    // A parse failure is logged and the value stays 0, so text such as "12,5" reads as 0.
    val_f = Float.parseFloat(val_s);
   } catch (Exception exc) {
    Log.w("Parse error", val_s, exc);
   }
  }
  return val_f;
 }

 /**
  * With null it creates a new entry; otherwise it edits the given entry in place. The fields are
  * prefilled after the dialog is shown. The positive button rebuilds the entry from the fields,
  * inserts or updates it, then reloads the list.
  */
 public void showEntryDialog(final Entry e)
 {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final View v = getLayoutInflater().inflate(R.layout.entry_detail, null);

    builder.setView(v)
    .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int id) {
           Entry ee = e;
           // A new entry takes its weight and distance unit codes from the current default units.
           if (ee == null) {
            ee = new Entry(exerciseId,
              mSPHelper.getFromPrefsInt("pref.weght",0),
              mSPHelper.getFromPrefsInt("pref.distance",0));
           }

           // The date and time fields are joined and parsed with this pattern. If parsing fails,
           // nothing is saved and the dialog still closes.
           SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
           String date = ((TextView) v.findViewById(R.id.date)).getText()+" "+
             ((TextView) v.findViewById(R.id.time)).getText();
           try
           {
            ee.setDate(format.parse(date));
           }
           catch(ParseException exc)
           {
            Log.w("Parse error", date, exc);
            return;
           }
           // An empty or unparsable weight or distance becomes 0, which the list line then leaves
           // out.
           ee.setValue  (getFloatOrZero(v, R.id.weight));
           String repeated = ((TextView) v.findViewById(R.id.repeated)).getText().toString();
           // A blank repetition count is stored as "1".
           if(repeated.isEmpty()) repeated = "1";
           ee.setRepeated(repeated);
           ee.setDistance  (getFloatOrZero(v, R.id.distance));
           ee.setComment((((TextView) v.findViewById(R.id.comment)).getText().toString()));
           ee.setTime(((TextView) v.findViewById(R.id.duration)).getText().toString());

           // An id of 0 marks an entry that has not yet been saved.
           if(ee.getId() == 0)
            DBUtil.insertEntry(ExerciseActivity.this, ee);
           else
            DBUtil.updateEntry(ExerciseActivity.this, ee);
           Log.v("DEBUG", ee.toString());
           // Reloads so the saved entry appears in newest-first order on every tab that shares
           // mEntries.
           updateData();
          }
         }
    )
    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
     }
    })
    .setTitle(R.string.add_value_for_exercise);

    Dialog entryDialog = builder.create();

    entryDialog.show();

    // The date picker opens at the date currently in the fields; if the fields don't parse, no
    // picker opens.
    v.findViewById(R.id.date).setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View ignored)
     {
      SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
      String date = ((TextView) v.findViewById(R.id.date)).getText()+" "+
        ((TextView) v.findViewById(R.id.time)).getText();

      Date d;
      try
      {
       d = format.parse(date);
      }
      catch(ParseException exc)
      {
       Log.w("Parse error", date, exc);
       return;
      }

      new DatePickerDialog(ExerciseActivity.this, new DatePickerDialog.OnDateSetListener() {
       @Override
       public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Date counts years from 1900 and months from 0, like the picker's month, so the picker is
        // opened with getYear()+1900 and the result is built with year-1900.
        Date date = new Date(year-1900, monthOfYear, dayOfMonth);
        ((TextView)v.findViewById(R.id.date)).setText(DBUtil.dateToString(date, "dd.MM.yyyy"));
       }
      }, d.getYear()+1900, d.getMonth(), d.getDate()).show();
     }
    });

    // The time picker opens in 24-hour mode at the time currently in the fields.
    v.findViewById(R.id.time).setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View view) {
      SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
      String date = ((TextView) v.findViewById(R.id.date)).getText()+" "+
        ((TextView) v.findViewById(R.id.time)).getText();

      Date d;
      try
      {
       d = format.parse(date);
      }
      catch(ParseException exc)
      {
       Log.w("Parse error", date, exc);
       return;
      }

      new TimePickerDialog(ExerciseActivity.this, new TimePickerDialog.OnTimeSetListener() {
       @Override
       public void onTimeSet(TimePicker view, int houtOfDay, int minute) {
        // Only hours and minutes of this Date are used, since it is formatted with "HH:mm".
        Date date = new Date(2010, 1, 1, houtOfDay, minute, 0);
        ((TextView)v.findViewById(R.id.time)).setText(DBUtil.dateToString(date, "HH:mm"));
       }
      }, d.getHours(), d.getMinutes(), true).show();
     }
    });

    // The duration text is split on ":" into up to three numbers, with non-numeric parts read as
    // 0: "01:30:00" becomes 1, 30 and 0. A chosen duration is written back with two-digit parts,
    // so 1, 5 and 0 become "01:05:00". Removing it clears the field, and the list line then omits
    // it.
    v.findViewById(R.id.duration).setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v2) {
      String durationS[] = ((TextView)v.findViewById(R.id.duration)).
        getText().toString().split(":");

      // Positions without a matching part stay null.
      Integer duration[] = new Integer[3];
      for (int i=0; i < durationS.length; i++)
      {
       try
       {
        duration[i] = Integer.parseInt(durationS[i]);
       }
       catch (NumberFormatException exc)
       {
        duration[i] = 0;
       }
      }
      DurationDialog.OnDurationSetListener o = new DurationDialog.OnDurationSetListener() {

       @Override
       public void onDurationSet(int hours, int minutes, int seconds) {
        String h = String.format("%02d", hours);
        String m = String.format("%02d", minutes);
        String s = String.format("%02d", seconds);
        ((TextView)v.findViewById(R.id.duration)).
          setText(h + ":" + m + ":" + s);
       }

       @Override
       public void onDurationRemove() {
        ((TextView)v.findViewById(R.id.duration)).
          setText("");
       }
      };
      if(durationS.length == 0){
       duration = null;
      }
      DurationDialog dlg = new DurationDialog(ExerciseActivity.this, o, duration, true);
      dlg.setTitle(getResources().getString(R.string.change_exercise_duration));
      dlg.show();
     }
    });
    // When editing, the units shown come from the entry; when adding, they come from the default
    // units, matching what a new entry gets on save.
    boolean isKilo, isKm;
    if(e != null)
    {
     ((TextView) v.findViewById(R.id.date)).setText(DBUtil.dateToString(e.getDate(), "dd.MM.yyyy"));
     ((TextView) v.findViewById(R.id.time)).setText(DBUtil.dateToString(e.getDate(), "HH:mm"));
     // A zero weight or distance leaves the field blank instead of showing "0.0".
     if(e.getValue() != 0)
      ((TextView) v.findViewById(R.id.weight)).setText(""+e.getValue());
     ((TextView) v.findViewById(R.id.repeated)).setText(""+e.getRepeated());
     if(e.getDistance() != 0)
      ((TextView) v.findViewById(R.id.distance)).setText(""+e.getDistance());
     ((TextView) v.findViewById(R.id.comment)).setText(""+e.getComment());
     if(e.getTime() != null)
      ((TextView) v.findViewById(R.id.duration)).setText(""+e.getTime());
     isKilo = (e.getEdIzmWeight()==0);
     isKm   = (e.getEdIzmDistence()==0);
    } else {
     ((TextView) v.findViewById(R.id.date)).setText(DBUtil.dateToString(new Date(), "dd.MM.yyyy"));
     ((TextView) v.findViewById(R.id.time)).setText(DBUtil.dateToString(new Date(), "HH:mm"));
     isKilo = (mSPHelper.getFromPrefsInt("pref.weght",0)==0);
     isKm  = (mSPHelper.getFromPrefsInt("pref.distance",0)==0);
    }
    ((TextView) v.findViewById(R.id.unit_weight)).
      setText(getResources().getString(isKilo?R.string.weight_kg:R.string.weight_lbs));
    ((TextView) v.findViewById(R.id.unit_distance)).
      setText(getResources().getString(isKm?R.string.distance_km:R.string.distance_ml));
 }

 /**
  * Opens the entry dialog for a new entry.
  */
 public void addEntry(View v)
 {
  showEntryDialog(null);
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
 }

 /**
  * A checked toggle means kg or km and saves code 0; unchecked saves 1. Saving happens only on the
  * positive button. Existing entries keep their own unit codes, so only entries created afterwards
  * use the new defaults.
  */
 public void changeUnits(View vv)
 {
  AlertDialog.Builder builder = new AlertDialog.Builder(this);

  builder.setTitle(R.string.default_values);
  final View view = getLayoutInflater().inflate(R.layout.edit_ed_izm, null);
  ((ToggleButton)view.findViewById(R.id.toggleDistance)).
    setChecked(mSPHelper.getFromPrefsInt("pref.distance",0)==0);
  ((ToggleButton)view.findViewById(R.id.toggleWeight)).
    setChecked(mSPHelper.getFromPrefsInt("pref.weght",0)==0);
  builder.setView(view);
  builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int which) {
    if(((ToggleButton)view.findViewById(R.id.toggleDistance)).isChecked())
     mSPHelper.saveToPrefsInt("pref.distance",0);
    else
     mSPHelper.saveToPrefsInt("pref.distance",1);

    if(((ToggleButton)view.findViewById(R.id.toggleWeight)).isChecked())
     mSPHelper.saveToPrefsInt("pref.weght",0);
    else
     mSPHelper.saveToPrefsInt("pref.weght",1);
   }
  });

  AlertDialog dlg = builder.create();
  dlg.show();
 }

 /**
  * Builds the menu shown on a long press in the entry list.
  */
 @Override
 public void onCreateContextMenu(ContextMenu menu, View v,
                         ContextMenu.ContextMenuInfo menuInfo) {
  super.onCreateContextMenu(menu, v, menuInfo);
  MenuInflater inflater = getMenuInflater();
  inflater.inflate(R.menu.entry_context_menu, menu);
 }

 /**
  * The entry is taken from the adapter using the menu info's id. Handled items return true; any
  * other item is passed to the superclass.
  */
 @Override
 public boolean onContextItemSelected(MenuItem item) {
  boolean result = true;
  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
  final Entry e = adapter.getItem((int) info.id);
  switch (item.getItemId()) {
   case R.id.edit_entry:
   {
    showEntryDialog(e);
    break;
   }
   // Shows a share dialog with the exercise name, the workout line, comment and place fields, and
   // one toggle icon per network.
   case R.id.share_entry:
   {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(R.string.share);
    final View view = getLayoutInflater().inflate(R.layout.entry_share, null);

    ((TextView) view.findViewById(R.id.exercise)).setText(excercise.getName());
    ((TextView) view.findViewById(R.id.workout)).setText(getWorkoutStr(e));

    final ImageView vkShare = (ImageView)view.findViewById(R.id.vkImageView);
    final ImageView fbShare = (ImageView)view.findViewById(R.id.fbImageView);
    final ImageView twShare = (ImageView)view.findViewById(R.id.twImageView);
    // Which networks the entry should be posted to, toggled by tapping their icons
    final Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();
    states.put(R.id.vkImageView, false);
    states.put(R.id.fbImageView, false);
    states.put(R.id.twImageView, false);
    // One listener serves all three icons. It flips that icon's flag in states and swaps the
    // drawable to the pressed or unpressed look.
    View.OnClickListener checkNetworkListener = new View.OnClickListener(){
     @Override
     public void onClick(View v) {
      final int id = v.getId();
      states.put(id, !states.get(id));
      final boolean checked = states.get(id);

      int iconId;
      switch (id){
       case R.id.twImageView:
        iconId = checked ? R.drawable.ic_share_tw_pressed : R.drawable.ic_share_tw_unpressed;
        twShare.setImageResource(iconId);
        break;
       case R.id.fbImageView:
        iconId = checked ? R.drawable.ic_share_fb_pressed : R.drawable.ic_share_fb_unpressed;
        fbShare.setImageResource(iconId);
        break;
       case R.id.vkImageView:
        iconId = checked ? R.drawable.ic_share_vk_pressed : R.drawable.ic_share_vk_unpressed;
        vkShare.setImageResource(iconId);
        break;
      }
     }
    };
    vkShare.setOnClickListener(checkNetworkListener);
    fbShare.setOnClickListener(checkNetworkListener);
    twShare.setOnClickListener(checkNetworkListener);

    builder.setView(view);
    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
     @Override
     public void onClick(final DialogInterface dlg, int which) {
      RootActivity.checkAndShowLoadPhotoDialog(ExerciseActivity.this);

      String comment = ((TextView) view.findViewById(R.id.comment)).getText().toString();
      String place = ((TextView) view.findViewById(R.id.location)).getText().toString();

      // Publishes the entry on the server, then posts its link to the chosen networks
      AbstractAsyncRequestGet r = new AbstractAsyncRequestGet(){
       @Override
       protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The toast is shown whenever the request finishes, even when the result is empty; with
        // no answer at all (no network, a server error) it tells of the failure.
        // Networks are posted to only when the answer is JSON with a non-null "post_url".
        Toast.makeText(ExerciseActivity.this, getResources().getString(result == null ? R.string.error_1 : R.string.result_published), Toast.LENGTH_SHORT).show();
        if (result != null && result.length() != 0) {
         String postUrl;
         try {
          JSONObject answer = new JSONObject(result);
          if (answer.isNull("post_url")) return;
          postUrl = answer.getString("post_url");
         } catch (JSONException e) {
          return;
         }
         postToNetworks(states, excercise.getName(), getWorkoutStr(e), postUrl);
        }
       }
      };
      // The dialog closes at once; the request's answer is handled later in onPostExecute.
      dlg.dismiss();
      // The request carries the token from TempData, the exercise name, the typed comment and
      // place, and the entry.
      r.execute(ExerciseActivity.this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.SHARE_ENTRY, CodeRequestManager.codeShareEntry(
        TempData.getInstance().getToken(),
        excercise.getName(),
        comment,
        place,
        e
       ));
     }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dlg, int which) {
      dlg.dismiss();
     }
    });

    AlertDialog dlg = builder.create();

    dlg.show();

    break;
   }
   case R.id.delete_entry:
   {
    // The entry is deleted from the database first. ArrayAdapter uses the list it was given as its
    // backing store, so remove also drops the entry from mEntries.
    DBUtil.deleteEntry(this, e.getId());
    Toast.makeText(this, getResources().getString(R.string.entry_deleted), Toast.LENGTH_SHORT).show();
    adapter.remove(e);
    adapter.notifyDataSetChanged();
    break;
   }
   default:
   {
    result = super.onContextItemSelected(item);
    break;
   }
  }
  return result;
 }

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  // Inflate the menu; this adds items to the action bar if it is present.
  getMenuInflater().inflate(R.menu.menu_excercise_detail, menu);
  return true;
 }

 /**
  * The home button acts as back. Every item also goes to the superclass, whose result is returned.
  */
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  int id = item.getItemId();

  switch (id) {
   case android.R.id.home:
    onBackPressed();
    break;
   case R.id.action_units:
    changeUnits(null);
    break;
   case R.id.action_add_entry:
    addEntry(null);
    break;
  }

  return super.onOptionsItemSelected(item);
 }

 /**
  * Each checked network is posted to on its own. The exercise name is the message: VK gets only
  * the link, and Twitter also gets the workout line. Each of the three keys is always present in
  * states.
  */
 private void postToNetworks(Map<Integer, Boolean> states, String message, String result, String siteUrl){

  if (states.get(R.id.fbImageView)) {
   postFacebook(message, siteUrl);
  }

  if (states.get(R.id.vkImageView)) {
   postVk("", siteUrl);
  }

  if (states.get(R.id.twImageView)) {
   postTwit(message+"\n"+result, siteUrl);
  }

 }

 /**
  * Without a VK token it opens the VK auth screen with the message and link, so posting can go on
  * there. With a token it posts to the user's wall with the link attached.
  */
 private void postVk(final String message, final String siteUrl){
  if(profiles.getToken(SocialNetworkProfiles.Network.VK)==null) {
   Bundle args = new Bundle();
   args.putString(VkAuthActivity.PARAM_POST_MESSAGE, message);
   args.putString(VkAuthActivity.PARAM_SITE_URL, siteUrl);
   Intent authActivity = new Intent(ExerciseActivity.this, VkAuthActivity.class);
   authActivity.putExtras(args);
   startActivity(authActivity);
  } else {
   // Posting runs off the main thread because it is a network call. A failure shows the error
   // toast.
   new Thread(new Runnable() {
    @Override
    public void run() {
     String VK_TOKEN = profiles.getToken(SocialNetworkProfiles.Network.VK);
     Api api = new Api(VK_TOKEN, "YOUR_VK_APP_ID");
     String VK_USER = profiles.getId(SocialNetworkProfiles.Network.VK);
     long id = Long.parseLong(VK_USER);
     try {
      List<String> attachs = new LinkedList<String>();
      attachs.add(siteUrl);
      long postId = api.createWallPost(id, message, attachs, null, false, false, false, null, null, 0L, 0L, null, null);
      // The link to the new post is only logged.
      String reference = "http://vk.com/wall"+id+"_"+postId;
      Log.i("POST_VK", reference);
     } catch (Exception e) {
      runOnUiThread(new Runnable() {
       @Override
       public void run() {
        Toast.makeText(ExerciseActivity.this, R.string.error_1, Toast.LENGTH_SHORT).show();
       }
      });
     }
    }
   }).start();
  }
 }

 /**
  * isAuthenticated yields a ready client or null. With null it goes straight to the auth screen;
  * otherwise it posts on a background thread.
  */
 private void postTwit(final String message, final String siteUrl){
  final Twitter twitter = TwitAuthActivity.isAuthenticated(profiles);
  if(twitter == null){
   authTwit(message, siteUrl);
  } else {
   new Thread(new Runnable() {
    @Override
    public void run() {
     try {
      // The tweet text is the message, a newline and the link.
      StatusUpdate update = new StatusUpdate(message+"\n"+siteUrl);
      twitter4j.Status status = twitter.updateStatus(update);
      String reference = "https://twitter.com/"+status.getUser().getScreenName()+"/status/"+status.getId();
      Log.i("POST_TWIT", reference);
     } catch (Exception e) {
      // Any failure while posting sends the user to the auth screen again with the same message
      // and link.
      authTwit(message, siteUrl);
      if (e != null)
       Log.e("TWIT", "" + e.getMessage());
     }
    }
   }).start();
  }
 }

 /**
  * Passes the message and link to the Twitter auth screen as extras.
  */
 private void authTwit(final String message, final String siteUrl){
  Bundle args = new Bundle();
  args.putString(TwitAuthActivity.PARAM_POST_MESSAGE, message);
  args.putString(TwitAuthActivity.PARAM_SITE_URL, siteUrl);
  Intent authActivity = new Intent(ExerciseActivity.this, TwitAuthActivity.class);
  authActivity.putExtras(args);
  startActivity(authActivity);
 }

 /**
  * A new facade is made on each call. If not yet authorized, the post is published only after
  * authorization succeeds; a failed authorization drops the post.
  */
 private void postFacebook(final String message, final String siteUrl) {
  final FacebookFacade facebook = new FacebookFacade(ExerciseActivity.this, "YOUR_FACEBOOK_APP_ID");

  if (!facebook.isAuthorized()) {
   facebook.authorize(new AuthListener() {
    @Override
    public void onAuthSucceed() {
     facebook.publishMessage(message, siteUrl, null, null);
    }

    @Override
    public void onAuthFail(String error) {
     // Do nothing
    }
   });
  } else {
   facebook.publishMessage(message, siteUrl, null, null);
  }
 }

 /**
  * Paired with onStop so analytics sees when the activity is visible.
  */
 @Override
 protected void onStart() {
  super.onStart();

  // Report the activity start to Analytics
  EasyTracker.getInstance(this).activityStart(this);
 }

 @Override
 protected void onStop() {
  super.onStop();

  // Stop the analytics tracking
  EasyTracker.getInstance(this).activityStop(this);
 }
}
