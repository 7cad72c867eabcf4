/*
 * Builds a full-screen problem menu: a header strip with a back button and a title, above a list
 * of the posture files found in the Posture asset folder. The constructor lays out every view at
 * once and sizes each one from the given width as a fraction of 480. Tapping a row parses that
 * file's binary record into a Problem and passes it, with the row position, to the IChessHeader
 * delegate. The back button goes straight to the delegate. The adapter is kept in a field so
 * refreshListView can redraw the same list later.
 */
package com.synerex.layout.problem;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.adapter.ProblemAdapter;
import com.synerex.data.Global;
import com.synerex.data.Move_Info;
import com.synerex.data.Problem;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ProblemLayout extends RelativeLayout {
	private Context mContext;
	private final int width;
	private final int height;
	private IChessHeader delegate;
	/**
	 * Set in setupUI and then shared by the row click handler and refreshListView.
	 */
	private ProblemAdapter problem_Adp;

	public ProblemLayout(Context context, int width, int height, IChessHeader delegate) {
		super(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;

		setupUI();
	}

	private void setupUI() {
		this.setBackgroundResource(R.drawable.foreground);

		/* Header Layout */
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		// The header height scales with width: 80 px at width 480, 120 px at width 720. The list's
		// top margin uses the same formula, so the list starts right under the header.
		addView(bgHeader, new RelativeLayout.LayoutParams(width, width * 80 / 480));

		/* Back Button */
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(width * 64 / 480, width * 64 / 480);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		addView(btnBack, lpBtnBack);

		/* Create Title */
		TextView title = new AutoScaleTextView(mContext, width / 12);
		title.setShadowLayer(1, 0, 1, Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_MENU_PROBLEM"));
		title.setGravity(Gravity.CENTER);
		// The title takes the middle half of the width, with width/4 on each side: at width 480
		// that is a 120 px margin and 240 px of title.
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width / 2, width * 64 / 480);
		lpTitle.leftMargin = width / 4;
		addView(title, lpTitle);
		
		/* ListView */
		ListView problem_LV = new ListView(mContext);
		problem_LV.setDivider(mContext.getResources().getDrawable(R.drawable.menu_line));
		problem_LV.setCacheColorHint(Color.TRANSPARENT);	
		problem_Adp = new ProblemAdapter(mContext,
				getProblemList(),
				width,
				width * 72 / 480,
				Global.tf_miriad);
		problem_LV.setAdapter(problem_Adp);
		
		RelativeLayout.LayoutParams lpList = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpList.topMargin = width * 80 / 480; 
		addView(problem_LV, lpList);
		problem_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks up the file name for the tapped row and parses the file on the UI thread.
				// A null result means the read failed, so the user sees a toast instead of a game.
				Problem mProblem = getPostureFromFile(problem_Adp.getProblem(position));
				if(mProblem != null)
					delegate.onClickPlay(mProblem, position);
				else
					Toast.makeText(mContext, "Load Error", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Only redraws rows from the adapter's current data. It does not rescan the asset folder, and
	 * it relies on setupUI having created the adapter in the constructor.
	 */
	public void refreshListView() {
		problem_Adp.notifyDataSetChanged();
	}
	
	/**
	 * Collects asset names in Posture that contain .pos and cuts the last four characters off
	 * each, so a.pos becomes a. An empty folder or a listing IOException gives an empty list.
	 */
	private ArrayList<String> getProblemList() {
		ArrayList<String> result = new ArrayList<String>();
		
		try {
			String[] s = mContext.getResources().getAssets().list("Posture");
			if(s != null && s.length != 0) {
				for(int i = 0; i < s.length; i++) {
					if(s[i].contains(".pos")) {
						int len = s[i].length();
						s[i] = s[i].substring(0, len- 4);
						result.add(new String(s[i]));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads the file as a series of four-byte little-endian ints: a byte count and that many UTF-8
	 * bytes for the name, then the same for the description, ninety board cells, the side to move
	 * first, a move count, and four ints per move. Any IOException returns null, including one
	 * from reaching the end of the data early. The finally block closes the stream in every case.
	 */
	private Problem getPostureFromFile(String fileName) {
		DataInputStream dis = null;
		byte[] szvalue;
		try {
			InputStream input = mContext.getAssets().open("Posture" + File.separator + fileName + ".pos");
			dis = new DataInputStream(input);
			int length = convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte());
			szvalue = new byte[length];
			for(int i = 0; i < length; i++) {

				szvalue[i] = dis.readByte();
			}
			String s = new String(szvalue, "UTF8");
			Log.i("String", s);
			// Splitting on CRLF turns each line of the name text into one array entry; the
			// description below is split the same way.
			String[] postureName = s.split("\r\n");
			for(int i = 0; i < postureName.length; i++)
				Log.i("Test", postureName[i]);
			
			length = convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte());
			szvalue = new byte[length];
			for(int i = 0; i < length; i++) {
				szvalue[i] = dis.readByte();
			}
			s = new String(szvalue, "UTF8");
			Log.i("String", s);
			String[] postureDesc = s.split("\r\n");
			for(int i = 0; i < postureDesc.length; i++)
				Log.i("Test", postureDesc[i]);
			
			
			int [][] Board = new int[10][9];
			// Cells are filled from the last row and column backwards, so the first value read
			// lands in Board[9][8] and the last in Board[0][0].
			for(int i = 9; i >=0; i--)
			for(int j = 8; j>= 0; j--) {
				int piece = convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte());
				
				// Piece codes swap between two ranges: codes 8 and above drop by 7 (9 becomes 2),
				// codes 1 to 7 rise by 7 (3 becomes 10), and 0 stays as is.
				if(piece >= 8)
					piece -=7;
				else {
					if(piece > 0)
						piece += 7;
				}
				Board[i][j] = piece;
			}
			
			int move_first = convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte());
			length = convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte());
			List<Move_Info> move_List = new ArrayList<Move_Info>();
			for(int i = 0; i < length; i++) {
				// Java evaluates arguments left to right, so the four ints reach Move_Info in the
				// order they appear in the file.
				move_List.add(new Move_Info(convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte()),
						convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte()),
						convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte()),
						convertToInt(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte())));
			}
			
			return new Problem(postureName, postureDesc, Board, move_first, move_List);
		}
	    catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if(dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Puts the bytes in read order and then reads them as little-endian, so the first byte is the
	 * lowest: 0x05, 0x01, 0x00, 0x00 gives 5 + 256 = 261.
	 */
	private int convertToInt(byte first, byte second, byte third, byte fourth) {
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.put(new byte[]{first, second, third, fourth});
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getInt(0);
	}
}
