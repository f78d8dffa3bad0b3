/*
 * Holds one gallery entry (counts, like and VIP flags, author fields and an ordered list of photo
 * descriptions) and passes it between Android components as a Parcelable. The Parcel constructor
 * reads fields in the same order that writeToParcel writes them.
 * calculatePhotoWallDisplayInformation groups the photos into lines through PhotoWallPackager,
 * then orders and trims those lines and stores the result in a DisplayInformation that
 * getDisplayInformation returns. That layout is not parceled, so a copy rebuilt from a Parcel has
 * none until the method is called again on it.
 */
package com.training.tracker.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.training.TrainingApplication;
import com.training.model.app.ImageInformation;
import com.training.utils.photowall.PhotoWallPackager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryNew  implements Parcelable{

    private int id;
    private String  title;
    private Date date;
    private int count_comment;
    private int count_like;
    private int views;
    /**
     * Flag read by isMyLike; only the value 1 counts as liked, so any other number, 2 included,
     * reads as false.
     */
    private int myLike;
    private ArrayList<PhotoDescription> photo = new ArrayList<>();

    private int aid;
    private String userNickname;
    private String displayName;
    private String photoFull;
    private String photoThump;
    /**
     * Same convention as myLike: isVip() is true only when this holds exactly 1.
     */
    private int isVip;


    /**
     * Set only by calculatePhotoWallDisplayInformation, so it is null until that runs, and
     * writeToParcel does not carry it.
     */
    private DisplayInformation mDisplayInformation;

    public GalleryNew() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later value. The date is rebuilt from its
     * millisecond timestamp.
     */
    public GalleryNew(Parcel in) {
        id = in.readInt();
        title = in.readString();
        date = new Date(in.readLong());
        count_comment = in.readInt();
        count_like = in.readInt();
        views = in.readInt();
        myLike = in.readInt();
        // The list is read with the application class loader so that its elements (Serializable
        // PhotoDescriptions) can be resolved.
        photo = in.readArrayList(TrainingApplication.class.getClassLoader());

        aid =  in.readInt();
        userNickname = in.readString();
        displayName = in.readString();
        photoFull = in.readString();
        photoThump = in.readString();
        isVip = in.readInt();
    }

    /**
     * Android looks up this field by name to rebuild instances from a Parcel; each element is
     * created through the Parcel constructor above.
     */
    public static Creator<GalleryNew> CREATOR = new Creator<GalleryNew>() {
        @Override
        public GalleryNew[] newArray(int size) {
            return new GalleryNew[size];
        }

        @Override
        public GalleryNew createFromParcel(Parcel in) {
            return new GalleryNew(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // Calls getTime on date, so a date must be set before the entry is parceled or this throws
        // a NullPointerException.
        dest.writeLong(date.getTime());
        dest.writeInt(count_comment);
        dest.writeInt(count_like);
        dest.writeInt(views);
        dest.writeInt(myLike);
        // writeList stores each PhotoDescription as a Serializable value, which is why that class
        // implements Serializable.
        dest.writeList(photo);

        dest.writeInt(aid);
        dest.writeString(userNickname);
        dest.writeString(displayName);
        dest.writeString(photoFull);
        dest.writeString(photoThump);
        dest.writeInt(isVip);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getCountComment() {
        return count_comment;
    }

    public void setCountComment(int count_comment) {
        this.count_comment = count_comment;
    }

    public int getCountLike() {
        return count_like;
    }

    public void setCountLike(int count_like) {
        this.count_like = count_like;
    }

    public void addPhoto(PhotoDescription photoDescription){
        photo.add(photoDescription);
    }

    /**
     * Returns the list field itself, so changes made through it affect later parceling and layout.
     */
    public ArrayList<PhotoDescription> getPhoto() {
        return photo;
    }

    public void setPhoto(ArrayList<PhotoDescription> photo) {
        this.photo = photo;
    }


    public void setMyLike(int like) {
        this.myLike = like;
    }

    public boolean isMyLike() {
        return myLike == 1;
    }


    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }


    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhotoFull() {
        return photoFull;
    }

    public void setPhotoFull(String photoFull) {
        this.photoFull = photoFull;
    }

    public String getPhotoThump() {
        return photoThump;
    }

    public void setPhotoThump(String photoThump) {
        this.photoThump = photoThump;
    }

    public void setIsVip(int vip) {
        this.isVip = vip;
    }

    public boolean isVip() {
        return isVip == 1;
    }
    /**
     * Serializable because it travels inside the parceled photo list; its date is a plain string,
     * and its ImageInformation supplies the normalized width and height that the photo-wall layout
     * adds up.
     */
    public static class PhotoDescription implements Serializable {
        protected String mDate;
        protected ImageInformation mInformation;
        protected String mUrl;

        public PhotoDescription() {
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            mDate = date;
        }

        public ImageInformation getInformation() {
            return mInformation;
        }

        public void setInformation(ImageInformation information) {
            mInformation = information;
        }
    }

    /**
     * Parallel arrays indexed by line: entry i of the width and height arrays describes
     * photoWallLines[i].
     */
    public static class DisplayInformation {
        protected float[] mTotalWidthLayer;

        protected float[] mMiddleHeightLayer;

        protected PhotoDescription[][] photoWallLines;


        public float[] getTotalWidthLayer() {
            return mTotalWidthLayer;
        }

        public void setTotalWidthLayer(float[] totalWidthLayer) {
            mTotalWidthLayer = totalWidthLayer;
        }

        public float[] getMiddleHeightLayer() {
            return mMiddleHeightLayer;
        }

        public void setMiddleHeightLayer(float[] middleHeightLayer) {
            mMiddleHeightLayer = middleHeightLayer;
        }

        public PhotoDescription[][] getPhotoWallLines() {
            return photoWallLines;
        }

        public void setPhotoWallLines(PhotoDescription[][] photoWallLines) {
            this.photoWallLines = photoWallLines;
        }
    }

    /**
     * Builds the layout in four passes: copy the packager's lines into arrays, total each line's
     * normalized widths and average its normalized heights, sort and mirror the lines, then trim
     * to at most two. Each call replaces any earlier mDisplayInformation.
     */
    public void calculatePhotoWallDisplayInformation(int maxNormalizedWidth) {
        List<List<PhotoDescription>> packaged = PhotoWallPackager.packageIt(photo, maxNormalizedWidth);
        // Copies the nested lists into a jagged array so whole lines can be swapped and reversed
        // in place.
        PhotoDescription[][] photoWallLines = new PhotoDescription[packaged.size()][];
        int i;
        for (i = 0; i < packaged.size(); i++) {
            List<PhotoDescription> aLine = packaged.get(i);
            photoWallLines[i] = new PhotoDescription[aLine.size()];
            for (int j = 0; j < aLine.size(); j++) {
                photoWallLines[i][j] = aLine.get(j);
            }
        }

        // New float arrays start at zero, so the loop below adds to them directly without
        // initialising.
        float[] totalWidthLayer = new float[photoWallLines.length];
        float[] middleHeightLayer = new float[photoWallLines.length];

        for (i = 0; i < photoWallLines.length; i++) {
            for (int j = 0; j < photoWallLines[i].length; j++) {
                totalWidthLayer[i] = totalWidthLayer[i] + photoWallLines[i][j].getInformation().getNormalizeWidth();
                middleHeightLayer[i] = middleHeightLayer[i] + photoWallLines[i][j].getInformation().getNormalizeHeight();
            }
            // Example: a line with widths 1.5 and 0.5 and heights 1.0 and 0.8 gets a total width
            // of 2.0 and a mean height of 0.9.
            middleHeightLayer[i] = middleHeightLayer[i] / photoWallLines[i].length;
        }

        // Exchange sort: each position i is compared with every later line and swapped when that
        // line should come first. Lines with fewer photos move to the front, and among lines with
        // the same count, a higher height-to-width ratio comes first. All three arrays swap
        // together to stay aligned. Example: counts 3, 2, 3 become 2, 3, 3.
        for (i = 0; i < photoWallLines.length - 1; i++) {
            for (int j = i + 1; j < photoWallLines.length; j++) {
                boolean out = photoWallLines[i].length > photoWallLines[j].length ? true : false;
                boolean equal = photoWallLines[i].length == photoWallLines[j].length ? true : false;

                boolean out2 = middleHeightLayer[i] / totalWidthLayer[i] < middleHeightLayer[j] / totalWidthLayer[j] ? true : false;

                if (out || (equal && out2)) {
                    float temp1 = middleHeightLayer[i];
                    middleHeightLayer[i] = middleHeightLayer[j];
                    middleHeightLayer[j] = temp1;

                    float temp2 = totalWidthLayer[i];
                    totalWidthLayer[i] = totalWidthLayer[j];
                    totalWidthLayer[j] = temp2;

                    PhotoDescription[] temp = photoWallLines[i];
                    photoWallLines[i] = photoWallLines[j];
                    photoWallLines[j] = temp;
                }
            }
        }

        for (i = 1; i < photoWallLines.length; i += 2) {
            for (int j = 0; j < photoWallLines[i].length / 2; j++) {
                PhotoDescription temp = photoWallLines[i][j];
                photoWallLines[i][j] = photoWallLines[i][photoWallLines[i].length - j - 1];
                photoWallLines[i][photoWallLines[i].length - j - 1] = temp;
            }
        }
        // With two or more lines only the first and last are kept, with their widths and heights.
        // Reversal has already happened, so the last line is reversed only when its sorted index
        // was odd: with four lines it is, with five it is not.
        if (photoWallLines.length > 1) {
            PhotoDescription[][] photoWallLines2 = new PhotoDescription[2][];
            photoWallLines2[0] = photoWallLines[0];
            photoWallLines2[1] = photoWallLines[photoWallLines.length - 1];
            totalWidthLayer = new float[] {totalWidthLayer[0], totalWidthLayer[photoWallLines.length - 1]};
            middleHeightLayer = new float[] {middleHeightLayer[0], middleHeightLayer[photoWallLines.length - 1]};
            photoWallLines = photoWallLines2;
        }

        mDisplayInformation = new DisplayInformation();
        mDisplayInformation.setMiddleHeightLayer(middleHeightLayer);
        mDisplayInformation.setPhotoWallLines(photoWallLines);
        mDisplayInformation.setTotalWidthLayer(totalWidthLayer);
    }

    public DisplayInformation getDisplayInformation() {
        return mDisplayInformation;
    }

}
