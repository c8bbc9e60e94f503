/*
 * Lets the user tick groups in a list, add new groups through a dialog, and then either link the
 * chosen groups to the cards passed in or hand the chosen group ids back to the caller. onCreate
 * finds the views, then loads groups from BizcardManager into groupList, which the adapter and
 * every click handler share; each row's checked state lives in the Group's isChecked flag. OK
 * chooses its mode from the "bizIds" extra. isModified records a successful group add so Cancel,
 * and Back, still report RESULT_OK and the caller can refresh.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.Group;

import java.util.ArrayList;

import scan.bcr.ch.R;

/**
 * Activity for grouping.
 */
public class AGroup extends BaseActivity {
	
	/** ID for AddGroupDialog */
    private static final int DIALOG_ID_GROUP_ADD = 1;

    
    private Button mOK;
    private Button mAdd;
    private Button mCancel;
    private ListView mGroupList;
    private GroupAdapter mGroupAdapter;
    private EditText mDialogGroupAdd;

    /**
     * Card ids from the launching intent; when null or empty, OK returns the selection instead of
     * saving links.
     */
    private ArrayList<String> bizIds;
    /**
     * Replaced in initData; the adapter and row listeners index straight into whichever list is
     * assigned here.
     */
    private ArrayList<Group> groupList = new ArrayList<Group>();
    private boolean isModified = false;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_group);
		// Must come before initData, which attaches the adapter to the ListView found in
		// initViews.
		initViews();

		initData();
	}

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch (id) {
            case DIALOG_ID_GROUP_ADD: {
                AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
                addDialog.setTitle(R.string.main_group_add_title);
                // One EditText is created in initViews and reused on every showing;
                // onPrepareDialog clears it each time.
                addDialog.setView(mDialogGroupAdd);
                addDialog.setPositiveButton(R.string.ok,
                		new DialogInterface.OnClickListener() {
                			
						public void onClick(DialogInterface dialog, int which) {
							// Trimming first means a name of only spaces is treated as blank.
							String name = mDialogGroupAdd.getText().toString().trim();
							if (name == null || "".equals(name)) { // blank
								Toast.makeText(AGroup.this,
		            					R.string.main_group_name_null, Toast.LENGTH_SHORT).show();
							} else if (name.contains("'")) {
								// Names containing a single quote are rejected outright.
								Toast.makeText(AGroup.this,
		            					R.string.main_group_name_illegal, Toast.LENGTH_SHORT).show();
							} else if (BizcardManager.get(AGroup.this).groupExists(name)) {
	                        	// A name that groupExists reports as present is refused rather
	                        	// than duplicated.
	                        	Toast.makeText(AGroup.this,
		            					R.string.main_group_name_exists, Toast.LENGTH_SHORT).show();
							} else {
								Group group = new Group();
								group.name = name;
								group.isValid = 1;
								// The id comes back from addGroup; the new group goes to the end
								// of the list, so existing rows keep their positions.
								group.id = BizcardManager.get(AGroup.this).addGroup(group);
								groupList.add(group);
		                        // Redraws the list with the new, unchecked row.
		                        mGroupAdapter.notifyDataSetChanged();
		                        isModified = true;
                            }
						}
                	});
                addDialog.setNegativeButton(R.string.cancel, 
                		new DialogInterface.OnClickListener() {
						// Cancel only dismisses; no state changes.
						public void onClick(DialogInterface dialog, int which) {
						}
                	});
                dialog = addDialog.create();
                break;
            } default:
            	dialog = super.onCreateDialog(id);
            	break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_ID_GROUP_ADD: {
            	// onPrepareDialog runs on every showDialog, while onCreateDialog runs once, so
            	// clearing here drops the previous entry.
            	mDialogGroupAdd.setText("");
            	mDialogGroupAdd.setFocusable(true);
            	InputMethodManager addIMM = (InputMethodManager) getSystemService(
            			Context.INPUT_METHOD_SERVICE);
            	addIMM.showSoftInput(mDialogGroupAdd, InputMethodManager.SHOW_FORCED);
            	addIMM.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            			InputMethodManager.HIDE_IMPLICIT_ONLY);
            	break;
            } default:
               break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	boolean flag;
        switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
        		// After a group was added, Back finishes with RESULT_OK; otherwise the key falls
        		// through to the default handling.
        		if (isModified) {
        			setResult(RESULT_OK);
        			finish();
        			flag = true;
        			break;
        		}
        		// falls through when nothing was modified
            default:
            	flag = super.onKeyDown(keyCode, event);
            	break;
        }
        return flag;  
    }
    
    private void initViews() {
    	mOK = (Button) findViewById(R.id.group_ok);
        mAdd = (Button) findViewById(R.id.group_add);
    	mCancel = (Button) findViewById(R.id.group_cancel);
    	mGroupList = (ListView) findViewById(R.id.group_list);
    	mDialogGroupAdd = new EditText(this);
    	mDialogGroupAdd.setLayoutParams(new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT));
    	mDialogGroupAdd.setSingleLine(true);
    	// Caps group-name length through LengthFilter below.
    	mDialogGroupAdd.setFilters(new InputFilter[]{ new LengthFilter() });
    	mDialogGroupAdd.setTextColor(getResources().getColor(R.color.white));
    	mOK.setOnClickListener(mLsnOnClick);
    	mAdd.setOnClickListener(mLsnOnClick);
    	mCancel.setOnClickListener(mLsnOnClick);
    }
    
    private void initData() {
        // Null when the caller sent no "bizIds" extra.
        bizIds = getIntent().getStringArrayListExtra("bizIds");
        // Must be assigned before the adapter is built, since the adapter reads groupList on every
        // call.
        groupList = BizcardManager.get(this).getGroups();
    	mGroupAdapter = new GroupAdapter(this);
    	mGroupList.setAdapter(mGroupAdapter);
    }
    
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_ok: {
                	Debug.println(";;; mLsnOnClick ;;;");
                	if (bizIds!=null && bizIds.size()>0) {
                		ArrayList<BizGroup> biz2groups = new ArrayList<BizGroup>();
                    	// Builds one link per checked group per card; for example 2 checked groups
                    	// and 3 cards give 6 BizGroup entries.
                    	for (Group group : groupList) {
                    		if (group.isChecked) {
                    			for (String bizId : bizIds) {
	                    			BizGroup biz2group = new BizGroup();
	                    			// Each card id must be a decimal number string, or
	                    			// Long.valueOf throws NumberFormatException.
	                    			biz2group.bizId = Long.valueOf(bizId);
	                    			biz2group.groupId = group.id;
	                    			biz2groups.add(biz2group);
                    			}
                    		}
                    	}
                    	// No group ticked means no links, so the user is told and the activity
                    	// stays open.
                    	if (biz2groups.size() < 1) {
                    		Toast.makeText(AGroup.this, R.string.group_unselected, Toast.LENGTH_SHORT).show();
                    	} else {
                    		// On failure the activity stays open so the user can retry.
                    		boolean result = BizcardManager.get(AGroup.this).addBizGroups(biz2groups, bizIds);
                        	if (result) {
                        		setResult(RESULT_OK);
                        		finish();
                        	} else {
                        		Toast.makeText(AGroup.this, R.string.group_set_failed, Toast.LENGTH_SHORT).show();
                        	}
                    	}
                	} else {
                		// Selection mode returns ids as strings; with nothing ticked the list is
                		// empty but the result is still RESULT_OK.
                		ArrayList<String> groupIds = new ArrayList<String>();
	                	for (Group group : groupList) {
	                		if (group.isChecked) {
	                			groupIds.add(group.id+"");
	                		}
	                	}
	                	Intent intent = new Intent();
	                	intent.putStringArrayListExtra("groupIds", groupIds);
	                	setResult(RESULT_OK, intent);
	                	finish();
                	}
                	break;
                } case R.id.group_add: {
                	showDialog(DIALOG_ID_GROUP_ADD);
                	break;
                } case R.id.group_cancel: {
                	// Ticks are discarded; RESULT_OK is sent only if a group was added.
                	if (isModified) {
                		setResult(RESULT_OK);
                	}
                	finish();
                    break;
                } default:
                    break;
            }
		}
	};
	
	
    /**
     * Works on groupList directly and stores each row's position in view tags so listeners find
     * the right Group.
     */
    private class GroupAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public GroupAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return groupList.size();
        }

        public Group getItem(int position) {
            return groupList.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
        	Debug.println(";;; getView ;;;");
        	final Group group = getItem(position);
            // A new row is inflated on each call and convertView is ignored, so no listener from a
            // recycled row survives.
            convertView = mLayoutInflater.inflate(R.layout.bcr_list_item_group, null);
            TextView mGroup = (TextView) convertView.findViewById(R.id.group_list_name);
            CheckBox mCheck = (CheckBox) convertView.findViewById(R.id.group_list_check);
            
            mGroup.setText(group.name);
            mGroup.setTag(position);
            mGroup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Tapping the name flips the flag of the tagged row, then the redraw makes its
					// checkbox show the new state.
					if (groupList.get(Integer.valueOf(view.getTag().toString())).isChecked) {
						groupList.get(Integer.valueOf(view.getTag().toString())).isChecked = false;
					} else {
						groupList.get(Integer.valueOf(view.getTag().toString())).isChecked = true;
					}
					GroupAdapter.this.notifyDataSetChanged();
				}
            });
            
            mCheck.setTag(position);
            // The state is set while the fresh view has no listener, so this does not trigger the
            // write-back below.
            mCheck.setChecked(group.isChecked);
            mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton group, boolean checked) {
					// Writes the tick back into groupList without redrawing, since the checkbox
					// already shows it.
					groupList.get(Integer.valueOf(group.getTag().toString())).isChecked = checked;
				}
			});

            return convertView;
        }
    }

    /**
     * Limits the edited text to 6 characters when it holds any character taking more than one
     * byte, otherwise to 15.
     */
    public static class LengthFilter implements InputFilter {
        private int mMax;

        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
        	// Joins the whole source and the whole existing text, not only the replaced range, to
        	// decide which limit applies.
        	String tmp = source.toString() + dest.toString();
        	Debug.e("tmp = " + tmp);
        	// Uses the platform default charset; under UTF-8 any non-ASCII character makes the
        	// byte count exceed the character count.
        	if (tmp.getBytes().length > tmp.length()) {
        		mMax = 6;
        	} else {
        		mMax = 15;
        	}
            // Room left after removing the replaced span; for example limit 15, existing length 12
            // and a pure insert (dend equals dstart) leave 3, so typing 5 characters keeps the
            // first 3.
            int keep = mMax - (dest.length() - (dend - dstart));
            
            if (keep <= 0) {
            	Debug.e("return \"\"");
                // An empty result rejects the whole insertion.
                return "";
            } else if (keep >= end - start) {
            	Debug.e("return null");
                // Null tells the framework to accept the source unchanged.
                return null; // keep original
            } else {
            	Debug.e("source.subSequence(start, start + keep)");
                return source.subSequence(start, start + keep);
            }
        }
    }
}
