/*
 * Robolectric tests for the service-information menu and the question-and-answer list. The first
 * test clicks the two menu rows and checks which activity each one starts. The second builds the
 * Q&A activity and forces a layout so the list rows exist. It then checks that tapping a row
 * switches only that row's answer between gone and visible, and that a second tap hides it again.
 * The row helper is called again after every click, so visibility is read from the child views of
 * the newest layout.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionsAnswersTest {

	@Before
	public void setUp() {
		// This static flag on the application class is set before any activity in these tests is
		// built.
		CSSApplication.APPISKILL = "yes";
	}

	@Test
	public void serviceInfoRowsOpenPledgesAndQuestions() {
		ServiceInfomation menu = Robolectric.buildActivity(ServiceInfomation.class).setup().get();
		// getNextStartedActivity removes the intent it returns from the queue, so the second
		// assertion sees only the intent started by the second click.
		menu.findViewById(R.id.linlayout1).performClick();
		assertEquals(ServicePromise.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.linlayout2).performClick();
		assertEquals(QuestionsAnswers.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A ListView creates its child views only during layout, so this measures the list at an exact
	 * 480x4000 and lays it out before reading a child. The tall height lets all six rows exist at
	 * once, and getChildAt(position) equals the adapter position only because the list is not
	 * scrolled.
	 */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position);
	}

	@Test
	public void tapShowsTheAnswerAndTapAgainHidesIt() {
		QuestionsAnswers activity = Robolectric.buildActivity(QuestionsAnswers.class, new Intent()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_questionsanswers_listView);
		assertEquals(6, list.getAdapter().getCount());
		TextView question = (TextView) row(list, 0).findViewById(R.id.main_questionsanswers_list_question);
		assertEquals("1、什么是自助理赔？", question.getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.main_questionsanswers_list_answer).getVisibility());

		// performItemClick goes to the list's item-click listener, and idling the main looper runs
		// any work that click posted before visibility is read.
		list.performItemClick(row(list, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.main_questionsanswers_list_answer).getVisibility());
		// The click affects only one row: row 1's answer stays hidden.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.main_questionsanswers_list_answer).getVisibility());

		list.performItemClick(row(list, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.main_questionsanswers_list_answer).getVisibility());
	}
}
