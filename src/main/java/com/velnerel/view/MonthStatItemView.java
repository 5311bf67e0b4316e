/*
 * A row in the monthly statistics list that shows one day's date and amount as a bar whose width
 * grows with the amount. All the work happens in the constructor. It stores the item, the parent
 * width, the largest amount and today's date, inflates the layout, and then sizes and colors the
 * bar in initView.
 */
package com.velnerel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.bean.MonthStatItem;

import java.text.DecimalFormat;

/**
 * 本月统计列表中item的view。
 * 
 */
public class MonthStatItemView extends RelativeLayout {
	private TextView dateTv;
	private TextView moneyTv;
	private RelativeLayout itemView;
	Context mContext;
	MonthStatItem mInfo;

	private String today;
	private double bigPrice;

	private int fatherWidth, myWidth; // 父类布局的宽度,自身布局的宽度

	private double myPrice; // 自身的金额

	public MonthStatItemView(Context context, MonthStatItem info,
			int fatherWidth, double bigPrice, String today) {
		super(context);
		mContext = context;
		mInfo = info; // 设置item对应的月统计信息
		this.fatherWidth = fatherWidth;
		this.bigPrice = bigPrice;
		this.today = today;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.month_stat_item_view, this);
		initView();

	}

	private void initView() {

		itemView = (RelativeLayout) findViewById(R.id.item_view);

		dateTv = (TextView) findViewById(R.id.stat_item_date);
		moneyTv = (TextView) findViewById(R.id.stat_item_money);

		DecimalFormat df = new DecimalFormat("0.00");

		if (mInfo != null) {
			dateTv.setText(mInfo.getDate()); // 日期
			moneyTv.setText("￥" + df.format(mInfo.getOrderPrice())); // 设置金额

			// 动态调整布局的宽度
			myPrice = mInfo.getOrderPrice(); // 设置自身的金额
			// 最少要0.4的最小量,最大量占比例0.6
			myWidth = (int) (((myPrice / bigPrice) * fatherWidth) * 0.6)
					+ (int) (0.4 * fatherWidth);

			if (myWidth == 0) {
				myWidth = (int) (0.4 * fatherWidth);
			}

			// Example: with fatherWidth 500, bigPrice 200 and an amount of 100, 100/200 x 500 x
			// 0.6 = 150, plus 0.4 x 500 = 200, gives a width of 350; the largest amount gets the
			// full 500.
			ViewGroup.LayoutParams laParams = itemView.getLayoutParams();
			laParams.width = myWidth;
			itemView.setLayoutParams(laParams);

			// 设置今天的背景色彩
			String itemDate = mInfo.getDate();
			// today must be non-null and in the same text format as the item dates; only an exact
			// string match gets the blue highlight.
			if (today.equals(itemDate)) {
				itemView.setBackgroundColor(getResources().getColor(
						R.color.blue_51babb));
			} else {
				itemView.setBackgroundColor(getResources().getColor(
						R.color.grey_cccccc));
			}

		}
	}

}
