/*
 * Shows a list of questions and answers loaded from a raw resource packet, and lets each row be
 * toggled by a tap. onCreate builds the view only when CSSApplication.AppISKill returns false.
 * initView then calls readData, which reads the resource into one string and parses it with
 * PADataHandler. Each item under questions_answers_list gets a checked flag. mData is handed to
 * the adapter, and the click listener flips an item's flag and asks the adapter to redraw.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.QuestionsAnswersAdapter;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.datahandle.PADataHandler;
import com.pingan.paframe.util.PAHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 常见问题解答页面
 */
public class QuestionsAnswers extends Activity
{
	private Context mContext;
	private ListView mListView;
	private List<PAHashMap<String, Object>> mData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// 防止系统被杀死时，再次启动界面会出现界面重叠现象
		if(!CSSApplication.AppISKill(this))
		{
			this.setContentView(R.layout.main_questionsanswers);
			// mContext is assigned before initView because readData opens the raw resource through
			// it.
			mContext = this;
			initView();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		initTitleBar();
		
		mListView = (ListView)findViewById(R.id.main_questionsanswers_listView);
		mListView.setOnItemClickListener(mOnItemClickListener);
		// 初始化列表数据
		mData = ((PAHashMap)readData()).getListByKey("/packet/questions_answers_list", "questions_answers_info");
		if(mData.size()>0)
		{
			for(int i=0;i<mData.size();i++)
			{
				// Every item starts with checked set to false, so the cast to Boolean in the click
				// listener finds a value on every row.
				mData.get(i).put("checked", false);
			}
		}
		
		// 设置列表适配器
		QuestionsAnswersAdapter adapter = new QuestionsAnswersAdapter(mContext,mData,R.layout.main_questionsanswers_list);
		mListView.setAdapter(adapter);
	}

	/**
	 * 标题栏文字设置
	 */
	private void initTitleBar()
	{
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.serviceinfomation_qa);
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Flips the tapped item's flag in mData, then notifyDataSetChanged makes the adapter
			// rebuild its rows from the changed map.
			boolean b = (Boolean) mData.get(position).get("checked");
			
			if(b)
				mData.get(position).put("checked", false);
			else
				mData.get(position).put("checked", true);
			
			((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
		}
	};
	
	/**
	 * 读取列表数据
	 */
	private Object readData()
	{
		InputStream is = mContext.getResources().openRawResource(R.raw.questions_answerslist);
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are appended without separators, so line breaks are dropped; lines "a" and "b"
			// become "ab".
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			
			PADataHandler pad = new PADataHandler();
			// getBytes encodes with the platform default charset before PADataHandler parses the
			// text.
			pad.parseData(sb.toString().getBytes());
			return pad.getObjectMap();
		}
		catch (IOException e)
		{
			Log.d(this.getClass().getSimpleName(), " read takepicguide error");
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Reached only after a catch block has run; on both the success and failure paths, finally
		// has already closed the stream.
		return null;
	}
}
