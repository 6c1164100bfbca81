/*
 * Loads ticket sales trend figures from the server and draws them as up to four AChartEngine line
 * charts: seven days, seven weeks, the current year and a run of years. onCreateView shows a
 * progress dialog and starts MyRunnable on a worker thread, which checks the network and calls
 * getData to queue a Volley GET. The response listener parses the JSON with Gson and sends message
 * 1 with the result, or message 0 on any failure, to mHandler. Message 1 goes to setData, which
 * scales each series into one unit and then calls upDateUI to build the charts. Pull-to-refresh
 * repeats the load, and onDestroy cancels the request and stops the queue.
 */
package fensaro.wxManager.home.statistic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import fensaro.wxManager.R;
import fensaro.wxManager.annotation.AnnotateUtil;
import fensaro.wxManager.annotation.BindView;
import fensaro.wxManager.base.ModuleChart;
import fensaro.wxManager.bean.Getticketsaletrend;
import fensaro.wxManager.util.Constants;
import fensaro.wxManager.util.NetworkUtils;
import fensaro.wxManager.util.ProgressDlgUtil;
import fensaro.wxManager.view.NewLinearLayout;
import fensaro.wxManager.view.RefreshableView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

/**
 * Registered as the RefreshableView's listener in onCreateView, so a pull gesture ends up in
 * onRefresh.
 */
public class SalesFragment extends Fragment implements RefreshableView.RefreshListener {

	private Activity mActivity;
	/**
	 * Latest parsed result; the Volley listener writes it, and mHandler writes it again from the
	 * message object before passing it to setData.
	 */
	private Getticketsaletrend.TicketsaletrendResult ticketsaletrendResult;
	/**
	 * Set in onCreateView with the US locale, so its output always uses '.' as the decimal
	 * separator and Double.valueOf can parse it back.
	 */
	private DecimalFormat format;

	StringRequest request;
	private RequestQueue mQueue;

	/**
	 * Each single-element array is the series title handed to ModuleChart for one chart.
	 */
	private String[] type_day = new String[] { "七天走势" };
	private String[] type_month = new String[] { "一月走势" };
	private String[] type_year = new String[] { "当年走势" };
	private String[] type_year_slow = new String[] { "逐年走势" };

	/**
	 * Each holds one colour, for a single series; the two year charts also use colors_month.
	 */
	private int[] colors_day = null;
	private int[] colors_month = null;

	/**
	 * X-axis labels built by setData. Each stays null until its list arrives non-empty, and
	 * upDateUI hides the matching chart while it is null.
	 */
	private String[] mDay = null;
	private String[] mMonth01 = null;
	private String[] mYear = null;
	private String[] mYear_slow = null;

	/**
	 * Y values for the four charts, already divided into the unit shown in the matching tv_unit
	 * label and rounded to two decimals.
	 */
	private double[] value01 = null;
	private double[] value02 = null;
	private double[] value03 = null;
	private double[] value04 = null;

	/**
	 * Scaled maximum of each series, passed to getLineRenderer. When a series' maximum is zero or
	 * below, no unit branch runs and the earlier value is kept.
	 */
	private double mMax01 = 0;
	private double mMax02 = 0;
	private double mMax03 = 0;
	private double mMax04 = 0;

	private GraphicalView ll_day;
	private GraphicalView ll_month;
	private GraphicalView ll_year;
	private GraphicalView ll_year_slow;

	private NewLinearLayout lineChartContainer_day;
	private NewLinearLayout lineChartContainer_month;
	private NewLinearLayout lineChartContainer_year;
	private NewLinearLayout lineChartContainer_year_slow;

	@BindView(id = R.id.refresh_sales)
	private RefreshableView mRefreshableView;
	/**
	 * Message code that stops the pull-to-refresh indicator; onRefresh posts it with a delay.
	 */
	public final static int Refresh = 5;

	/**
	 * One unit label per chart, set by setData to match the divisor applied to that series.
	 */
	@BindView(id = R.id.tv_sales_unit01)
	private TextView tv_unit01;
	@BindView(id = R.id.tv_sales_unit02)
	private TextView tv_unit02;
	@BindView(id = R.id.tv_sales_unit03)
	private TextView tv_unit03;
	@BindView(id = R.id.tv_sales_unit04)
	private TextView tv_unit04;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the Context for Volley, toasts, the dialog and runOnUiThread, including calls
		// from the worker thread.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_sales, container, false);
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		// The @BindView fields are assigned nowhere else in this class and are used on the next
		// line, so this binding must come first.
		AnnotateUtil.initBindView(this, mView);
		mRefreshableView.setRefreshListener(this);
		format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		initView(mView);
		// The dialog is dismissed only when mHandler receives message 0 or 1, when there is no
		// network, or in onDestroy.
		ProgressDlgUtil.showProgressDlg("正在加载中...", mActivity);
		// The load runs off the main thread; its result comes back through mHandler.
		new Thread(new MyRunnable()).start();
		return mView;
	}

	/**
	 * Finds the four chart containers that upDateUI fills or hides, and sets one dark blue colour
	 * for the series.
	 */
	private void initView(View view) {
		int color_01 = getResources().getColor(R.color.darkblue);

		colors_day = new int[] { color_01 };
		colors_month = new int[] { color_01 };

		lineChartContainer_day = view.findViewById(R.id.layout_chart_day);
		lineChartContainer_month = view.findViewById(R.id.layout_chart_month);
		lineChartContainer_year = view.findViewById(R.id.layout_chart_year);
		lineChartContainer_year_slow = view.findViewById(R.id.layout_chart_year_slow);
	}

	public void getData() {
		// getData runs on the MyRunnable worker thread. The first call creates the request queue,
		// which later loads reuse and onDestroy stops.
		// The Volley listeners are delivered on the main thread and forward to mHandler.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mActivity);
		}
		String url = Constants.SERVER_PATH + Constants.Getticketsaletrend;
		// Volley parses the body as a String; each outcome sends exactly one message to mHandler.
		request = new StringRequest(StringRequest.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						Getticketsaletrend ticketsaletrend;
						try {
							ticketsaletrend = gson.fromJson(
									response.toString(), Getticketsaletrend.class);
						} catch (JsonParseException e) {
							// A body that is not JSON holds no result, as an empty one does.
							ticketsaletrend = null;
						}
						ticketsaletrendResult = ticketsaletrend == null ? null : ticketsaletrend
								.getGetticketsaletrendResult();
						// Only the exact success message leads to message 1. Any other message, a
						// body without a result, and any Volley error lead to message 0, which
						// shows the failure toast.
						if (ticketsaletrendResult != null) {
							if (ticketsaletrendResult.getResponseMsg().equals(
									"获取成功")) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = ticketsaletrendResult;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(0);
							}
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(0);
					}
				});
		// 把StringRequest对象添加进RequestQueue
		mQueue.add(request);
		// Timeout of 10 seconds, one retry, backoff multiplier 1.0. The call comes after add, on
		// the same request object.
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		// The tag is the activity, which lets requests be grouped for cancellation by tag; this
		// class cancels only through request.cancel.
		request.setTag(mActivity);
	}

	/**
	 * A Handler made with no Looper argument binds to the looper of the thread that builds the
	 * fragment, and handleMessage runs there. Messages 0 and 1 both close the progress dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDlgUtil.stopProgressDlg();
				Toast.makeText(mActivity, "网络加载失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				ProgressDlgUtil.stopProgressDlg();
				// The result is read from the message and not from the field, so the data handled
				// is exactly the result that was sent.
				ticketsaletrendResult = (Getticketsaletrend.TicketsaletrendResult) msg.obj;
				if (ticketsaletrendResult != null) {
					setData(ticketsaletrendResult);
				}
				break;
			// Sent 2 seconds after each onRefresh, whether or not that load has finished.
			case Refresh:
				// 停止刷新
				mRefreshableView.finishRefresh();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the four lists the same way: build the labels, find the maximum, pick one unit from
	 * that maximum, then divide and round every value. An empty list leaves that series' arrays as
	 * they were.
	 */
	protected void setData(Getticketsaletrend.TicketsaletrendResult ticketsaletrendResult) {
		List<Getticketsaletrend.TicketsaletrendResult.SevenDays> sevenDays = ticketsaletrendResult.getSevenDays();
		// An empty list skips this series entirely, so its label array keeps its earlier value and
		// the chart stays hidden while that value is null.
		if (sevenDays.size() != 0) {
			mDay = new String[sevenDays.size()];
			value01 = new double[sevenDays.size()];
			List<Double> mList = new ArrayList<Double>();
			for (int i = 0; i < sevenDays.size(); i++) {
				mDay[i] = sevenDays.get(i).getStatisDate();
				mList.add(Double.valueOf(sevenDays.get(i).getTotals()));
			}

			// Unit ranges: up to 999 in yuan with no division, up to 9999 divided by 1000, up to
			// 99999 divided by 10000, above that divided by 100000. Example: a maximum of
			// 12345.678 falls in the third range, so 12345.678 / 10000 = 1.2345678 and the stored
			// maximum is 1.23. A maximum of 0 or below matches no branch, which leaves value01 all
			// zeros.
			Double max = Collections.max(mList);
			if (max > 0 && max <= 999) {
				tv_unit01.setText("单位：元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(sevenDays.get(i).getTotals());
					// Format and parse back: "#.00" keeps two decimals, so 456.789 becomes
					// "456.79" and then 456.79. A value under 1, such as 0.5, formats as ".50",
					// which still parses to 0.5.
					value01[i] = Double.valueOf(format.format(value));

				}
				mMax01 = Double.valueOf(format.format(max));
			} else if (max > 999 && max <= 9999) {
				tv_unit01.setText("单位：千元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(sevenDays.get(i).getTotals()) / 1000;
					value01[i] = Double.valueOf(format.format(value));

				}
				mMax01 = Double.valueOf(format.format(max / 1000));
			} else if (max > 9999 && max <= 99999) {
				tv_unit01.setText("单位：万元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(sevenDays.get(i).getTotals()) / 10000;
					value01[i] = Double.valueOf(format.format(value));

				}
				mMax01 = Double.valueOf(format.format(max / 10000));
			} else if (max > 99999) {
				tv_unit01.setText("单位：十万");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(sevenDays.get(i).getTotals()) / 100000;
					value01[i] = Double.valueOf(format.format(value));

				}
				mMax01 = Double.valueOf(format.format(max / 100000));
			}

		}
		// Seven-week series, using the same unit ranges and rounding into mMonth01, value02 and
		// mMax02.
		List<Getticketsaletrend.TicketsaletrendResult.SevenWeeks> sevenWeeks = ticketsaletrendResult.getSevenWeeks();
		if (sevenWeeks.size() != 0) {
			mMonth01 = new String[sevenWeeks.size()];
			value02 = new double[sevenWeeks.size()];
			List<Double> mList = new ArrayList<Double>();
			for (int i = 0; i < sevenWeeks.size(); i++) {
				mMonth01[i] = sevenWeeks.get(i).getStatisDate();
				mList.add(Double.valueOf(sevenWeeks.get(i).getTotals()));
			}

			Double max = Collections.max(mList);
			if (max > 0 && max <= 999) {
				tv_unit02.setText("单位：元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(sevenWeeks.get(i).getTotals());
					value02[i] = Double.valueOf(format.format(value));

				}
				mMax02 = Double.valueOf(format.format(max));
			} else if (max > 999 && max <= 9999) {
				tv_unit02.setText("单位：千元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(sevenWeeks.get(i).getTotals()) / 1000;
					value02[i] = Double.valueOf(format.format(value));

				}
				mMax02 = Double.valueOf(format.format(max / 1000));
			} else if (max > 9999 && max <= 99999) {
				tv_unit02.setText("单位：万元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(sevenWeeks.get(i).getTotals()) / 10000;
					value02[i] = Double.valueOf(format.format(value));

				}
				mMax02 = Double.valueOf(format.format(max / 10000));
			} else if (max > 99999) {
				tv_unit02.setText("单位：十万");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(sevenWeeks.get(i).getTotals()) / 100000;
					value02[i] = Double.valueOf(format.format(value));

				}
				mMax02 = Double.valueOf(format.format(max / 100000));
			}
		}
		// Current-year series, using the same scheme into mYear, value03 and mMax03.
		List<Getticketsaletrend.TicketsaletrendResult.Year> year = ticketsaletrendResult.getYear();
		if (year.size() != 0) {
			mYear = new String[year.size()];
			value03 = new double[year.size()];
			List<Double> mList = new ArrayList<Double>();
			for (int i = 0; i < year.size(); i++) {
				mYear[i] = year.get(i).getStatisDate();
				mList.add(Double.valueOf(year.get(i).getTotals()));
			}

			Double max = Collections.max(mList);
			if (max > 0 && max <= 999) {
				tv_unit03.setText("单位：元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(year.get(i).getTotals());
					value03[i] = Double.valueOf(format.format(value));

				}
				mMax03 = Double.valueOf(format.format(max));
			} else if (max > 999 && max <= 9999) {
				tv_unit03.setText("单位：千元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(year.get(i).getTotals()) / 1000;
					value03[i] = Double.valueOf(format.format(value));

				}
				mMax03 = Double.valueOf(format.format(max / 1000));
			} else if (max > 9999 && max <= 99999) {
				tv_unit03.setText("单位：万元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(year.get(i).getTotals()) / 10000;
					value03[i] = Double.valueOf(format.format(value));

				}
				mMax03 = Double.valueOf(format.format(max / 10000));
			} else if (max > 99999) {
				tv_unit03.setText("单位：十万");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(year.get(i).getTotals()) / 100000;
					value03[i] = Double.valueOf(format.format(value));

				}
				mMax03 = Double.valueOf(format.format(max / 100000));
			}
		}
		// Multi-year series, using the same scheme into mYear_slow, value04 and mMax04.
		List<Getticketsaletrend.TicketsaletrendResult.Years> years = ticketsaletrendResult.getYears();
		if (years.size() != 0) {
			mYear_slow = new String[years.size()];
			value04 = new double[years.size()];
			List<Double> mList = new ArrayList<Double>();
			for (int i = 0; i < years.size(); i++) {
				mYear_slow[i] = years.get(i).getStatisDate();
				mList.add(Double.valueOf(years.get(i).getTotals()));
			}

			Double max = Collections.max(mList);
			if (max > 0 && max <= 999) {
				tv_unit04.setText("单位：元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(years.get(i).getTotals());
					value04[i] = Double.valueOf(format.format(value));

				}
				mMax04 = Double.valueOf(format.format(max));
			} else if (max > 999 && max <= 9999) {
				tv_unit04.setText("单位：千元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(years.get(i).getTotals()) / 1000;
					value04[i] = Double.valueOf(format.format(value));

				}
				mMax04 = Double.valueOf(format.format(max / 1000));
			} else if (max > 9999 && max <= 99999) {
				tv_unit04.setText("单位：万元");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(years.get(i).getTotals()) / 10000;
					value04[i] = Double.valueOf(format.format(value));
				}
				mMax04 = Double.valueOf(format.format(max / 10000));
			} else if (max > 99999) {
				tv_unit04.setText("单位：十万");
				for (int i = 0; i < mList.size(); i++) {
					Double value = Double.valueOf(years.get(i).getTotals()) / 100000;
					value04[i] = Double.valueOf(format.format(value));
				}
				mMax04 = Double.valueOf(format.format(max / 100000));
			}
		}

		// Called from mHandler, runOnUiThread runs upDateUI straight away when already on the UI
		// thread and otherwise posts it there.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				upDateUI();
			}
		});
	}

	/**
	 * For each series with labels, builds a ModuleChart from its title, labels, values and colour,
	 * wraps it in a GraphicalView with the scaled maximum, and adds the view to its container. A
	 * series with no labels has its container set to GONE.
	 */
	private void upDateUI() {
		if (mDay != null) {
			lineChartContainer_day.setVisibility(View.VISIBLE);
			ModuleChart chart_day = new ModuleChart(mActivity, type_day, mDay,
					value01, 6.0, colors_day);
			ll_day = ChartFactory.getLineChartView(mActivity,
					chart_day.getLineDataset(),
					chart_day.getLineRenderer(mMax01));
			// The new chart view is appended to the container with addView.
			lineChartContainer_day.addView(ll_day);
			lineChartContainer_day.invalidate();
		} else {
			lineChartContainer_day.setVisibility(View.GONE);
		}
		if (mMonth01 != null) {
			lineChartContainer_month.setVisibility(View.VISIBLE);
			ModuleChart chart_month = new ModuleChart(mActivity, type_month,
					mMonth01, value02, 6.0, colors_month);
			ll_month = ChartFactory.getLineChartView(mActivity,
					chart_month.getLineDataset(),
					chart_month.getLineRenderer(mMax02));
			lineChartContainer_month.addView(ll_month);
			lineChartContainer_month.invalidate();
		} else {
			lineChartContainer_month.setVisibility(View.GONE);
		}
		if (mYear != null) {
			lineChartContainer_year.setVisibility(View.VISIBLE);
			ModuleChart chart_year = new ModuleChart(mActivity, type_year,
					mYear, value03, 6.0, colors_month);
			ll_year = ChartFactory.getLineChartView(mActivity,
					chart_year.getLineDataset(),
					chart_year.getLineRenderer(mMax03));
			lineChartContainer_year.addView(ll_year);
			lineChartContainer_year.invalidate();
		} else {
			lineChartContainer_year.setVisibility(View.GONE);
		}
		if (mYear_slow != null) {
			lineChartContainer_year_slow.setVisibility(View.VISIBLE);
			// Unlike the other three charts, this one passes 5.5 instead of 6.0 to ModuleChart.
			ModuleChart chart_year_slow = new ModuleChart(mActivity,
					type_year_slow, mYear_slow, value04, 5.5, colors_month);
			ll_year_slow = ChartFactory.getLineChartView(mActivity,
					chart_year_slow.getLineDataset(),
					chart_year_slow.getLineRenderer(mMax04));
			lineChartContainer_year_slow.addView(ll_year_slow);
			lineChartContainer_year_slow.invalidate();
		} else {
			lineChartContainer_year_slow.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the dialog in case a load is still pending. It then cancels the last request and
	 * stops the queue before the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		// 终止对话框
		ProgressDlgUtil.stopProgressDlg();
		// 取消请求
		if (request != null) {
			request.cancel();
		}
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * A refresh repeats the load but shows no progress dialog. The indicator is stopped by the
	 * delayed Refresh message rather than by the load's result.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		new Thread(new MyRunnable()).start();
		mHandler.sendEmptyMessageDelayed(Refresh, 2 * 1000);
	}

	/**
	 * Checks the network on the worker thread and then calls getData; without a network it closes
	 * the dialog and shows a toast on the UI thread.
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			if (NetworkUtils.isNetworkConnected(mActivity)) {
				getData();
			} else {
				// 后台线程不能直接弹出Toast
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ProgressDlgUtil.stopProgressDlg();
						Toast.makeText(mActivity, "请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
