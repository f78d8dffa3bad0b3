/*
 * Layout that shows a coin count and a money amount from a CountCoinToMoney model. It finds its
 * two text views once inflation has finished.
 */
package com.training.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.training.programs.R;
import com.training.tracker.data.CountCoinToMoney;

public class CoinCountView extends RelativeLayout implements AdjustableModelView<CountCoinToMoney> {

	private CountCoinToMoney model;
	
	public CoinCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoinCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoinCountView(Context context) {
		super(context);
	}
	
	private TextView balansCoinCountItemTextView;
	private TextView balansMoneyCountItemTextView;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The text views are found only after inflation, so setModel called earlier would hit null
		// fields.
		balansCoinCountItemTextView = (TextView) findViewById(R.id.balansCoinCountItemTextView);
		balansMoneyCountItemTextView = (TextView) findViewById(R.id.balansMoneyCountItemTextView);
	}

	@Override
	public CountCoinToMoney getModel() {
		return model;
	}

	@Override
	public void setModel(CountCoinToMoney model) {
		this.model = model;
		// A null model fails here after being stored, because its getters are called directly.
		balansCoinCountItemTextView.setText(String.valueOf(model.getCoin()));
		balansMoneyCountItemTextView.setText(String.valueOf(model.getMoney()));
	}
	
}
