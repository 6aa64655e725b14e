/*
 * Shows data traffic totals: the app's current count from AppMain, plus stored day, month and
 * history totals from shared preferences, each formatted by changeValue as K or M. The clear
 * button asks for confirmation, then zeroes the stored totals and the app counter.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.utils.SharedPrefsUtil;

public class AcStatistics  extends Activity implements View.OnClickListener{
	public static final String STATISTICS = "data_statistics";

	TextView title;
	ImageView btnBack;
	Button clearBtn;
	TextView tv_data;
	TextView tv_data_today;
	TextView tv_data_month;
	TextView tv_data_history;
	AppMain appMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_data_statistics);
		appMain = (AppMain) getApplicationContext();
		tv_data = (TextView) findViewById(R.id.tv_data);
		title = (TextView) findViewById(R.id.tv_head_view_title);
		title.setText(R.string.data_traffic_statistics);

		tv_data_today = (TextView) findViewById(R.id.tv_data_today);
		tv_data_month = (TextView) findViewById(R.id.tv_data_month);
		tv_data_history = (TextView) findViewById(R.id.tv_data_history);

		// The current count is added to each stored total for display only; nothing is written
		// back here.
		long data = appMain.getDataCount();
		tv_data.setText(changeValue(data));
		
		long day_data = SharedPrefsUtil.getLongValue(this, "day_data", 0) + data;
		tv_data_today.setText(changeValue(day_data));
		
		long month_data = SharedPrefsUtil.getLongValue(this, "month_data", 0) + data;
		tv_data_month.setText(changeValue(month_data));
		
		long history_data = data + SharedPrefsUtil.getLongValue(this, "history_data", 0);
		tv_data_history.setText(changeValue(history_data));

		btnBack=(ImageView) findViewById(R.id.btn_back);;
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}
	
	/**清空所有计量数据*/
	public void cleanAllData() {
		// Writes 0 to every stored total and shows a plain "0", whereas changeValue(0) would give
		// "0K".
		SharedPrefsUtil.putValue(this, "day_data", 0);
		SharedPrefsUtil.putValue(this, "month_data", 0);
		SharedPrefsUtil.putValue(this, "history_data", 0);
		tv_data.setText(String.valueOf(0));
		tv_data_today.setText(String.valueOf(0));
		tv_data_month.setText(String.valueOf(0));
		tv_data_history.setText(String.valueOf(0));
		appMain.setDataCount(0);
	}
	
	/**
	 * Truncates to whole K. Above 1024 K it shows M with one decimal unless the value is an exact
	 * multiple of 1024; exactly 1024 K is "1M". For example, 1,600,000 bytes gives 1562 K, shown
	 * as "1.5M", and 2,097,152 bytes gives "2M".
	 */
	String changeValue(long value){
		String s="";
		long k = (long)(value/1024.0) ;
		if (k>1024) {//M
			if (k%1024 == 0) {
				s = k/1024 +"M";
			}else{
				s = String.format("%.1f", k/1024.0)+"M";
			}
		}else if (k==1024) {
			s = "1M";
		}
		else 
		{
			s = k+"K";
		}
		return s;
	}
	/**
	 * 删除
	 */
	public void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(getString(R.string.delete_tips));
		builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				cleanAllData();
			}
		});
		builder.setNegativeButton(R.string.negative, null);
		builder.show();
	}
	
	/**
	 * Both buttons use their own listeners set in onCreate, so this method has nothing to do.
	 */
	@Override
	public void onClick(View v) {
		
	}

}
