/*
 * Builds a full-screen difficulty picker: a list of eight level labels under a header with a back
 * button and title, plus a dialog for a custom computer opponent. The constructor stores the
 * sizes, index and delegate, then calls setupUI, which sizes every view as a fraction of width, as
 * if the screen were 480 units wide. The index (0, 1 or 2) chooses which set of preference keys is
 * read and written, so each slot keeps its own level. Any other index reads the first key set,
 * uses the bold typeface, and ignores list clicks. Picking rows 0-6 saves the level and calls
 * delegate.onClickPlay at once; the last row opens showDialogCustomComputer, whose OK handler
 * checks the fields, saves them and calls onClickPlay with 8.
 */
package com.synerex.layout.newgame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnotor.android.R;
import com.synerex.adapter.SelectAdapter;
import com.synerex.data.Global;
import com.synerex.delegate.IChessHeader;
import com.synerex.util.AutoScaleTextView;
import com.synerex.util.LanguageController;
import com.synerex.util.Utils;

public class DifficultLayout extends RelativeLayout{
	private IChessHeader delegate;
	private Context mContext;
	private int width;
	private int height;
	private SelectAdapter selectAdp;
	/**
	 * Chooses the preference key suffix: 0 uses the unsuffixed keys, 1 and 2 use keys ending in
	 * "1" and "2".
	 */
	private int index;
	/**
	 * Eight rows: positions 0-6 are fixed levels and position 7 is the custom entry that opens the
	 * dialog. Labels are looked up once, when the layout is built.
	 */
	private String[] LevelSelectList = new String[]{
			LanguageController.getValue("_T_NEWGAME_LEVEL0"),
			LanguageController.getValue("_T_NEWGAME_LEVEL1"),
			LanguageController.getValue("_T_NEWGAME_LEVEL2"),
			LanguageController.getValue("_T_NEWGAME_LEVEL3"),
			LanguageController.getValue("_T_NEWGAME_LEVEL4"),
			LanguageController.getValue("_T_NEWGAME_LEVEL5"),
			LanguageController.getValue("_T_NEWGAME_LEVEL6"),
			LanguageController.getValue("_T_CUSTOMLEVEL"),
	};

	public DifficultLayout(Context context, int width, int height, int index, IChessHeader delegate) {
		super(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		this.index = index;
		setupUI();
	}
	
	private void setupUI(){
		setBackgroundResource(R.drawable.background);
		// List top margin starts at the header height (80/480 of width). When the screen is taller
		// than header plus 520/480 of width, a third of what is left after the header and 560/480
		// of width is added. Example: width 480, height 800 gives 80 + (800-80-560)/3 = 133.
		int heightListLevel = width*80/480;
		if(height - width*80/480 - width*520/480 >0 ){
			heightListLevel += (height - width*80/480 - width*560/480)/3;
		}
		
		ListView lvLevel = new ListView(mContext);
		lvLevel.setBackgroundResource(R.drawable.board_background);
		lvLevel.setDivider(mContext.getResources().getDrawable(R.drawable.new_game_line));
		lvLevel.setCacheColorHint(Color.TRANSPARENT);
		lvLevel.setPadding(width*20/480, width*40/480, width*20/480, width*40/480);
		
		// Width 11/12 with a left margin of width/24 leaves width/24 on each side, so the list is
		// centered.
		LayoutParams lpLevel = new LayoutParams(width*11/12,
				LayoutParams.WRAP_CONTENT);
		lpLevel.topMargin = heightListLevel;
		lpLevel.leftMargin = width/24;
		addView(lvLevel, lpLevel);
		
		// Stored levels are 1-based with default 1, so subtracting 1 gives the row to preselect. A
		// saved custom level 8 maps to row 7.
		switch (index) {
		case 0:
			selectAdp = new SelectAdapter(mContext, LevelSelectList, 
					Global.tf_miriad, width*10/12, width/8, width/16,Global.setup.getInt("Difficulty_Level", 1)-1);	
			break;
		case 1:
			selectAdp = new SelectAdapter(mContext, LevelSelectList, 
					Global.tf_miriad, width*10/12, width/8, width/16,Global.setup.getInt("Difficulty_Level1", 1)-1);	
			break;
		case 2:
			selectAdp = new SelectAdapter(mContext, LevelSelectList, 
					Global.tf_miriad, width*10/12, width/8, width/16,Global.setup.getInt("Difficulty_Level2", 1)-1);	
			break;
		default:
			selectAdp = new SelectAdapter(mContext, LevelSelectList, 
					Global.tf_miriad_bold, width*10/12, width/8, width/16,Global.setup.getInt("Difficulty_Level", 1)-1);	
			break;
		}
		
		lvLevel.setAdapter(selectAdp);
		lvLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Marks the tapped row and redraws it before any saving or navigation.
				selectAdp.setSelected(position);
				selectAdp.notifyDataSetChanged();
				
				switch (index) {
				case 0:
					// Saves position + 1 and commits before calling the delegate, so the next
					// setupUI preselects this row. The delegate gets the 0-based position here,
					// while the dialog path passes 8.
					if(position != 7){
						Global.editor.putInt("Difficulty_Level", position + 1);
						Global.editor.commit();
						delegate.onClickPlay(index, position);
					}else showDialogCustomComputer(0);
					break;
				case 1:
					if(position != 7){
						Global.editor.putInt("Difficulty_Level1", position + 1);
						Global.editor.commit();
						delegate.onClickPlay(index, position);
					}else showDialogCustomComputer(1);
					break;
				case 2:
					if(position != 7){
						Global.editor.putInt("Difficulty_Level2", position + 1);
						Global.editor.commit();
						delegate.onClickPlay(index, position);
					}else showDialogCustomComputer(2);
					break;
				default:
					break;
				}
				
			}
		});
		
		// Added after the list, so it draws on top of it. It is list width plus 100/480 of width
		// wide and reaches from the top to 20/480 below the list's top. At width 480 it is 540
		// wide with a left margin of 240-220-50 = -30.
		View thanhTreo = new View(mContext);
		thanhTreo.setBackgroundResource(R.drawable.thanhtreo);
		LayoutParams lpThanhTreo = new LayoutParams(width*11/12 + width*100/480, width*20/480 + heightListLevel);
		lpThanhTreo.leftMargin = width/2 - width*11/24 - width*50/480;
		lpThanhTreo.addRule(CENTER_HORIZONTAL);
		addView(thanhTreo, lpThanhTreo);
		
		// Added after the list and bar so the header covers them; the back button and title added
		// next sit above the header.
		View bgHeader = new View(mContext);
		bgHeader.setBackgroundResource(R.drawable.before_login_header);
		addView(bgHeader, new LayoutParams(width, width*80/480));
		
		Button btnBack = new Button(mContext);
		btnBack.setBackgroundDrawable(Utils.getStateButton(mContext, R.drawable.btn_back_active, R.drawable.btn_back, 0));
		LayoutParams lpBtnBack = new LayoutParams(width*64/480, width*64/480);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onClickBack();
			}
		});
		addView(btnBack, lpBtnBack);
		
		// Width/2 wide at left margin width/4, so the centered text sits in the middle of the
		// header.
		AutoScaleTextView title = new AutoScaleTextView(mContext, width/12);
		title.setShadowLayer(1,0,1,Color.parseColor("#000000"));
		title.setTextColor(Color.rgb(254, 219, 101));
		title.setTypeface(Global.tf_miriad_bold);
		title.setText(LanguageController.getValue("_T_NEWGAME_SECTION_LEVEL"));
		title.setGravity(Gravity.CENTER);
		LayoutParams lpTitle = new LayoutParams(width/2, width*64/480);
		lpTitle.leftMargin = width/4;
		addView(title, lpTitle);
	}
	
	/**
	 * Builds a dialog with a name field and numeric depth and time fields, prefilled from the keys
	 * for the given index. The OK handler validates the input, saves it and starts play. Cancel
	 * only closes.
	 */
	public void showDialogCustomComputer(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(LanguageController.getValue("_T_NEWGAME_COMPUTER"));
		
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		builder.setView(content);
		
		TextView tvName = new TextView(mContext);
		tvName.setText(LanguageController.getValue("_T_NEWGAME_NAME")+":");
		content.addView(tvName);
		
		final EditText edtName = new EditText(mContext);
		edtName.setInputType(InputType.TYPE_CLASS_TEXT | 
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		edtName.setSingleLine();
		content.addView(edtName);
		
		LinearLayout lnThinkDept = new LinearLayout(mContext);
		lnThinkDept.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(lnThinkDept);
		
		TextView tvDept = new TextView(mContext);
		tvDept.setText(LanguageController.getValue("_T_NEWGAME_DEPTH"));
		tvDept.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		lnThinkDept.addView(tvDept);
		
		final EditText edtDept = new EditText(mContext);
		edtDept.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtDept.setGravity(Gravity.CENTER);
		edtDept.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		lnThinkDept.addView(edtDept);
		
		TextView tvTurn = new TextView(mContext);
		tvTurn.setText(LanguageController.getValue("_T_NEWGAME_TURN"));
		tvTurn.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		lnThinkDept.addView(tvTurn);
		
		LinearLayout lnThinkTime = new LinearLayout(mContext);
		lnThinkTime.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(lnThinkTime);
		
		TextView tvTime = new TextView(mContext);
		tvTime.setText(LanguageController.getValue("_T_NEWGAME_TIME"));
		tvTime.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		lnThinkTime.addView(tvTime);
		
		final EditText edtTime = new EditText(mContext);
		edtTime.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtTime.setGravity(Gravity.CENTER);
		edtTime.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		lnThinkTime.addView(edtTime);
		
		TextView tvSecond = new TextView(mContext);
		tvSecond.setText(LanguageController.getValue("_T_NEWGAME_SECOND"));
		tvSecond.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		lnThinkTime.addView(tvSecond);
		
		// Falls back to "Computer", 1 and 1 when nothing is stored; an unknown index leaves the
		// fields empty.
		switch (index) {
		case 0:
			edtName.setText(Global.setup.getString("Custom_Com_Name", "Computer"));
			edtDept.setText(""+Global.setup.getInt("Custom_Com_Level", 1));
			edtTime.setText(""+Global.setup.getInt("Custom_Com_Time", 1));		
			break;
		case 1:
			edtName.setText(Global.setup.getString("Custom_Com_Name1", "Computer"));
			edtDept.setText(""+Global.setup.getInt("Custom_Com_Level1", 1));
			edtTime.setText(""+Global.setup.getInt("Custom_Com_Time1", 1));		
			break;
		case 2:
			edtName.setText(Global.setup.getString("Custom_Com_Name2", "Computer"));
			edtDept.setText(""+Global.setup.getInt("Custom_Com_Level2", 1));
			edtTime.setText(""+Global.setup.getInt("Custom_Com_Time2", 1));
			break;
		default:
			break;
		}
		
		builder.setPositiveButton(LanguageController.getValue("_T_COMMON_BTN_OK"),
            new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// An empty name or a missing or non-numeric number only shows a toast.
					// AlertDialog buttons close the dialog anyway, so nothing is saved and the
					// user must reopen it.
					if(edtName.getText().toString().equals("")){
						Toast.makeText(mContext, 
								LanguageController.getValue("_T_COMMON_ALERT_INVALID_NAME"), 
								Toast.LENGTH_SHORT).show();
					}else if(edtDept.getText().toString().equals("")
							|| edtTime.getText().toString().equals("") 
							|| !Utils.isNumeric(edtDept.getText().toString()) 
							|| !Utils.isNumeric(edtTime.getText().toString())){
						Toast.makeText(mContext, LanguageController.getValue("_T_NOTANUMBER"), Toast.LENGTH_SHORT).show();
					} else{
						// If either parse fails, for example "3000000000", which is beyond int
						// range, both values fall back to 1 and a toast is shown.
						int dept = 1;
						int time = 1;
						try { 
							dept = Integer.parseInt(edtDept.getText().toString()); 
							time = Integer.parseInt(edtTime.getText().toString());
						} catch(NumberFormatException nfe) { 
							dept = 1;
							time = 1;
							Toast.makeText(mContext, "Number Format Exception", Toast.LENGTH_SHORT).show();
						} 
						// Either value below 1 resets both, so depth 5 with time 0 is saved as 1
						// and 1.
						if(dept < 1 || time < 1){
							dept = 1;
							time = 1;
						}
						
						switch (index) {
						case 0:
							// 8 is row 7 + 1, so the next setupUI preselects the custom row.
							Global.editor.putInt("Difficulty_Level", 8);
							Global.editor.putString("Custom_Com_Name", edtName.getText().toString());
							Global.editor.putInt("Custom_Com_Level", dept);
							Global.editor.putInt("Custom_Com_Time", time);
							Global.editor.commit();
							break;
						case 1:
							Global.editor.putInt("Difficulty_Level1", 8);
							Global.editor.putString("Custom_Com_Name1", edtName.getText().toString());
							Global.editor.putInt("Custom_Com_Level1", dept);
							Global.editor.putInt("Custom_Com_Time1", time);
							Global.editor.commit();
							break;
						case 2:
							Global.editor.putInt("Difficulty_Level2", 8);
							Global.editor.putString("Custom_Com_Name2", edtName.getText().toString());
							Global.editor.putInt("Custom_Com_Level2", dept);
							Global.editor.putInt("Custom_Com_Time2", time);
							Global.editor.commit();
							break;
						default:
							break;
						}
						
						// Runs after the save for every index, including ones that saved nothing.
						delegate.onClickPlay(index, 8);
					}
				}
			}
		);
		
		builder.setNegativeButton(LanguageController.getValue("_T_COMMON_BTN_CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}
		);
		
		// Remember, create doesn't show the dialog
		AlertDialog dialog = builder.create();
        dialog.show();
        // This toast appears as soon as the dialog opens, not after a button press.
        Toast.makeText(mContext, LanguageController.getValue("_T_RESPONSECOMMENT"), Toast.LENGTH_LONG).show();
	}

}
