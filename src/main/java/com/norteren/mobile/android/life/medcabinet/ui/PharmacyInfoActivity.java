/*
 * Shows two pharmacy panels inside a swipeable PageView and starts loading both in initUI. A back
 * header is shown only when the launching intent carries an "id" extra, as it does from the store
 * details screen.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norteren.mobile.android.life.medcabinet.R;
import com.norteren.mobile.android.life.medcabinet.view.PageView;
import com.norteren.mobile.android.life.medcabinet.view.PharmacyShowView;

/**
 * Description: 本类是药店信息Activity类（实现了OnPagedViewChangeListener的4个抽象函数）
 */
public class PharmacyInfoActivity extends BaseActivity implements PageView.OnPagedViewChangeListener
{
	/**
	 * Static, so it keeps the page view of the most recently created instance and is reachable
	 * from other classes.
	 */
	public static PageView mPageView;
	private PharmacyShowView firstPharmacy;
	private PharmacyShowView secondPharmacy;
	private Intent intent ;
	private boolean showHeader = false;
	private int id;
	private Button btnBack;
	private RelativeLayout rlPharmacyInfoHeader;
	
	/**
	 * The four listener callbacks have empty bodies, so page changes, tracking and scrolling do
	 * nothing here.
	 */
	public void onPageChanged(PageView pagedView, int previousPage, int newPage)
	{

	}
	
	public void onStartTracking(PageView pagedView)
	{

	}
	
	public void onStopTracking(PageView pagedView)
	{

	}
	
	public void onScroll(int scrollX)
	{

	}
	
	// 在创建药店信息Activity时根据intent的变量值设置不同的布局
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacy_info_layout);
		intent = this.getIntent();

		// Only the presence of the key decides the header; the value defaults to -1 when it cannot
		// be read as an int.
		if (intent.hasExtra("id"))
		{
			showHeader = true;
			id = intent.getIntExtra("id", -1);
		}
		
		initUI();
	}
	
	/**
	 * 实例化
	 */
	private void initUI()
	{
		rlPharmacyInfoHeader = (RelativeLayout) findViewById(R.id.pharmacy_info_header);

		// 隐藏或显示头部的返回键
		if (showHeader)
		{
			rlPharmacyInfoHeader.setVisibility(View.VISIBLE);
			btnBack = (Button) findViewById(R.id.pharmacy_info_back);			

			btnBack.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					finish();
				}

			});

		}

		mPageView = (PageView) findViewById(R.id.flipper_group_view);

		mPageView.setOnPageChangeListener(this);

		// Each panel gets its number, 1 or 2, before its doGetInfo call, so the two panels are
		// told apart when they load.
		firstPharmacy = (PharmacyShowView) findViewById(R.id.first_phramacy);
		firstPharmacy.setPharmacyNum(1);
		secondPharmacy = (PharmacyShowView) findViewById(R.id.second_pharmacy);
		secondPharmacy.setPharmacyNum(2);
		firstPharmacy.doGetInfo();
		secondPharmacy.doGetInfo();
	}
}
