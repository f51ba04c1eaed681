/*
 * Loads the saved sessions for the stored device MAC from the application's database and shows
 * them twice: as a bar chart with one bar per session in list order, and as a list. The records
 * field also feeds the export button, which writes the sessions through CsvLogger. onCreate binds
 * the views and the database before loadHistory uses them.
 */
package com.brivitro.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.a.ChartFactory;

import com.brivitro.adapter.HistoryListAdapter;
import com.brivitro.database.DatabaseHelper;
import com.brivitro.device.HistoryRecord;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.heartrate.CsvLogger;

/**
 * @description Shows history of previous sessions for the saved chest strap.
 * 				A bar chart shows the average points of each session, and
 * 				the sessions can be exported to a comma separated file.
 * */
public class HistoryActivity extends Activity implements View.OnClickListener {

	private LinearLayout chartContainer;
	private View chartView;
	private TextView backButton, exportButton;
	private HistoryListAdapter historyAdapter;
	private ListView historyList;
	private FLOWHRV app;
	private DatabaseHelper database;
	/**
	 * Stays null when no MAC is stored or the query returns nothing, and the export handler then
	 * does nothing.
	 */
	ArrayList<HistoryRecord> records = null;

	private void bindViews() {
		backButton = (TextView) findViewById(R.id.historyscreen_txtback);
		chartContainer = (LinearLayout) findViewById(R.id.historyscreen_lnrbarchart);
		historyList = (ListView) findViewById(R.id.historyscreen_lsthistory);
		exportButton = (TextView) findViewById(R.id.historyscreen_txtexport);

		// The database is opened once in FLOWHRV.onCreate, so this screen reuses that instance
		// instead of opening its own.
		app = (FLOWHRV) getApplicationContext();
		database = app.getDatabase();
	}

	/**
	 * The loop passes each record's list index and its points average to the series, so bar order
	 * follows the order the database returned.
	 */
	private void drawBarChart(ArrayList<HistoryRecord> records) {

		org.a.b.d dataset = new org.a.b.d("HISTORY");

		for (int i = 0; i < records.size(); i++) {
			dataset.a(i, records.get(i).getPointsAvg());
		}

		org.a.b.c historyDataset = new org.a.b.c();
		historyDataset.a(dataset);

		org.a.c.e seriesRenderer = new org.a.c.e();
		seriesRenderer.a(Color.WHITE);
		seriesRenderer.a(true);
		seriesRenderer.a(2.0f);
		seriesRenderer.b(false);

		org.a.c.d mRenderer = new org.a.c.d();

		mRenderer.q(20);

		mRenderer.s(10);

		mRenderer.z(Color.WHITE);
		mRenderer.b(0, Color.WHITE);

		mRenderer.t(Color.argb(0, 1, 1, 1));
		mRenderer.f(false);

		mRenderer.a(30.0f);

		mRenderer.b(15f);

		int[] margins = { 15, 50, 15, 0 };
		mRenderer.a(margins);

		mRenderer.d(60.0f);

		mRenderer.a(-0.5);

		mRenderer.b(10.5);
		mRenderer.c(0.0);

		mRenderer.b(Paint.Align.RIGHT);
		mRenderer.d(0.5);

		mRenderer.e(5f);

		mRenderer.b(true);
		mRenderer.c(true);

		mRenderer.v(0xFF101C35);

		mRenderer.b(true, false);

		mRenderer.a(new double[] { -.5f, 100, 0, 15 });

		mRenderer.a(Paint.Align.CENTER);

		mRenderer.b(Color.WHITE);

		mRenderer.e(false);
		mRenderer.e(Color.WHITE);

		mRenderer.a(seriesRenderer);

		chartView = ChartFactory.getBarChartView(getBaseContext(), historyDataset, mRenderer, org.a.a.b.a.STACKED);

		chartContainer.addView(chartView);
	}

	private void applyIconFont() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		backButton.setTypeface(typeface);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
	}

	private void loadHistory() {
		// Nothing is drawn and the list stays empty when the stored MAC is null or empty, or when
		// no session matches it.
		String mac = AppHelper.loadSetting(HistoryActivity.this, getString(R.string.strmac));

		if (mac != null && !mac.equalsIgnoreCase("")) {

			records = database.getHistoryByMac(mac);
			if (records != null && records.size() > 0) {

				drawBarChart(records);

				historyAdapter = new HistoryListAdapter(this, records);
				historyList.setAdapter(historyAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.historyscreen_txtback:
			finish();
			break;

		case R.id.historyscreen_txtexport:

			if (records == null || records.size() <= 0)
				return;

			// Each line holds average, maximum, minimum and time, comma separated, in record
			// order; the points values are not written.
			CsvLogger c = new CsvLogger();
			HistoryRecord h;
			for (int i = 0; i < records.size(); i++) {
				h = records.get(i);
				c.writeLine(h.getAverage() + "," + h.getMaximum() + "," + h.getMinimum() + "," + h.getTime());
			}

			c.close();

			AppHelper.showMessage(this, "File exported successfully at location\n" + c.filePath);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.historyscreen);
		bindViews();
		setListeners();
		applyIconFont();
		loadHistory();
	}
}
