/*
 * Shows network traffic in kilobytes: four counters for the current figures and four running
 * totals. onCreate inflates the layout and binds the eight text views and the clear button.
 * refreshFlow then reads the four current counts from UploadDataHandle, adds each one to its
 * matching stored total, and formats both through formatKb. resetViews sets every field back to
 * 0.0K, and onDestroy closes the dialog if one is held.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.log.UploadDataHandle;
import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.widget.QqDialog;

import java.math.BigDecimal;

public class Statistical extends QqActivity{
	private TextView sentFlowText,receivedFlowText,dataFlowText,callFlowText;
	private TextView sentTotalText,receivedTotalText,dataTotalText,callTotalText;
	private Button clearButton;
	private QqDialog dialog;
	/**
	 * This equals formatKb's output for zero plus the K suffix, so a reset field and a computed
	 * zero look the same.
	 */
	private String zeroText	="0.0K";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View contentView = inflater.inflate(R.layout.global_statistical,
															null);
		setContentView(composeLayout(-1, createTitleView(getString(R.string.GLOBAL_statistical)),-1,contentView,-1,null));
		initViews();
		refreshFlow();
		}


	
	private void initViews() {
		sentFlowText = (TextView)findViewById(R.id.globa_send);
		receivedFlowText = (TextView)findViewById(R.id.global_receive);
		dataFlowText = (TextView)findViewById(R.id.global_data);
		callFlowText = (TextView)findViewById(R.id.global_talk);
		sentTotalText = (TextView)findViewById(R.id.global_record_send);
		receivedTotalText = (TextView)findViewById(R.id.global_record_receive);
		dataTotalText = (TextView)findViewById(R.id.global_record_data);
		callTotalText = (TextView)findViewById(R.id.global_record_talk);
		clearButton = (Button)findViewById(R.id.global_clear_cache);
		clearButton.setOnClickListener(new FlowClearClickListener(this));
		
	}
	
	final void resetViews()
	{
		sentFlowText.setText(zeroText);
		receivedFlowText.setText(zeroText);
		dataFlowText.setText(zeroText);
		callFlowText.setText(zeroText);
		sentTotalText.setText(zeroText);
		receivedTotalText.setText(zeroText);
		dataTotalText.setText(zeroText);
		callTotalText.setText(zeroText);
	}
	
	private double roundToScale(final double rowdouble,final int scale)
	{
		// Going through Double.toString keeps the short decimal form, so rounding works on 2.345
		// rather than on its longer binary expansion, giving 2.35 with half-up rounding.
		BigDecimal a = new BigDecimal(Double.toString(rowdouble));
		BigDecimal b = new BigDecimal("1");
		// Dividing by one only applies the scale and the rounding mode.
		return a.divide(b,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	private void refreshFlow()
	{
		// Indexes 0-3 are sent, received, data and voice. The totals below pair them, in order,
		// with the stored chatUp, chatDown, picUp and picDown.
		double sendflow = UploadDataHandle.getFlow(0);
		sentFlowText.setText(formatKb(sendflow)+"K");
		double receiveflow = UploadDataHandle.getFlow(1);
		receivedFlowText.setText(formatKb(receiveflow)+"K");
		double dataflow = UploadDataHandle.getFlow(2);
		dataFlowText.setText(formatKb(dataflow)+"K");
		double talkflow = UploadDataHandle.getFlow(3);
		callFlowText.setText(formatKb(talkflow)+"K");
		UploadDataHandle.Flow_Statistical flowSt = UploadDataHandle.getFlowStatistical();
		// When no stored statistics exist, a new Flow_Statistical is used so the totals are still
		// computed from its fields.
		if (flowSt == null) {
			flowSt = UploadDataHandle.instance.new Flow_Statistical();
		}
		// Each total calls getFlow again instead of reusing the value shown above.
		double increase = flowSt.chatUp + UploadDataHandle.getFlow(0);
		sentTotalText.setText(formatKb(increase) + "K");
		double receiveincrease = flowSt.chatDown + UploadDataHandle.getFlow(1);
		receivedTotalText.setText(formatKb(receiveincrease) + "K");
		double dataincrease = flowSt.picUp + UploadDataHandle.getFlow(2);
		dataTotalText.setText(formatKb(dataincrease) + "K");
		double talkincrease = flowSt.picDown + UploadDataHandle.getFlow(3);
		callTotalText.setText(formatKb(talkincrease) + "K");
	}
	
	// converts bytes to kilobytes with two decimals
	private String formatKb(final double from){
		// For example, 1536 bytes gives 1.5, while 3 bytes gives 0.0029, which rounds to 0 and is
		// returned as "0.0"; larger values keep up to two decimals, such as 12.35.
		final double newOne=roundToScale(from / 1024.0,2);
		if(0==newOne)
		return "0.0";
		return String.valueOf(newOne);
			
	}
	
	
	private void dismissDialog()
	{
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
	}
}
