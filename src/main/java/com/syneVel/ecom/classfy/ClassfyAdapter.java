/*
 * Feeds the category list to an ExpandableListView, with top-level categories as groups and each
 * one's child list as its rows. The adapter also handles the list's clicks itself: the constructor
 * installs three listeners on the given view, so building the adapter takes over group clicks,
 * child clicks and expansion. Group clicks go through lastClick to keep a single group open. A
 * group with no children, or any child row, is forwarded to the activity's childClickListener to
 * open results. Rows are reused through convertView tags to avoid repeated view lookups.
 */
package com.syneVel.ecom.classfy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.entity.ClassfyEntity;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

public class ClassfyAdapter extends BaseExpandableListAdapter {
private ClassfyActivity activity;
private ExpandableListView expandableListView;
private ArrayList<ClassfyEntity> classfyList;

/**
 * Position of the previously clicked group, or -1 before any click; drives the one-open-group
 * logic.
 */
private int lastClick = -1;
	public ClassfyAdapter(ClassfyActivity activity,ExpandableListView expandableListView,ArrayList<ClassfyEntity> classfyList){
		this.activity = activity;
		this.expandableListView = expandableListView;
		this.classfyList = classfyList;
		// The listeners are field initialisers, which run before the constructor body, so they are
		// non-null here.
		this.expandableListView.setOnGroupClickListener(onGroupClickListener);
		this.expandableListView.setOnChildClickListener(onChildClickListener);
		this.expandableListView.setOnGroupExpandListener(onGroupExpandListener);
	}
	
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			ArrayList<ClassfyEntity> childList = classfyList.get(groupPosition).getChildList();
			
			// A category without children acts as a leaf and opens results directly, and the
			// expand logic below still runs for it.
			if(ListUtils.isEmpty(childList)){
				String cid = classfyList.get(groupPosition).getCid();
				String cname = classfyList.get(groupPosition).getName();
				activity.childClickListener(cid,cname);
			}
			
			// First click ever just opens the group. Example: with lastClick at -1, tapping group
			// 2 opens 2, neither branch below matches, and lastClick becomes 2.
			if(lastClick == -1){
				expandableListView.expandGroup(groupPosition);
			}
			
			// only one group stays expanded at a time
			if(lastClick != -1 && lastClick != groupPosition){
				// Switching from group 2 to group 5 collapses 2, whether or not it was still open,
				// then opens 5.
				expandableListView.collapseGroup(lastClick);
				expandableListView.expandGroup(groupPosition);
			} else if(lastClick == groupPosition){
				if(expandableListView.isGroupExpanded(groupPosition)){
					expandableListView.collapseGroup(groupPosition);
				} else if(!expandableListView.isGroupExpanded(groupPosition)){
					expandableListView.expandGroup(groupPosition);
				}
			}
			lastClick = groupPosition;
			// Returning true consumes the click so the list's own expand/collapse toggle does not
			// undo the calls above.
			return true;
		}
	};
	
	
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		// The child is read from the clicked group itself.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			ClassfyEntity child = (ClassfyEntity) getChild(groupPosition, childPosition);
			String cid = child.getCid();
			String cname = child.getName();
			activity.childClickListener(cid,cname);
			// Returning false leaves the list's default child click handling in place after the
			// navigation.
			return false;
		}
	};
	
	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		
		@Override
		public void onGroupExpand(int groupPosition) {
			// Moves the selection to the group that was just opened, which scrolls that group into
			// view.
			expandableListView.setSelectedGroup(groupPosition);
		}
	};
	
	
	
	@Override
	public int getGroupCount() {
		// Only this method guards against a null list; the others rely on the activity, which
		// builds the adapter only with a non-empty list.
		return classfyList == null ? 0 : classfyList.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<ClassfyEntity> childList = classfyList.get(groupPosition).getChildList();
		// A null child list counts as zero rows, so getChild is never asked for rows of such a
		// group.
		return childList == null ? 0 : childList.size();
	}
	
	
	@Override
	public Object getGroup(int groupPosition) {
		return classfyList.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return classfyList.get(groupPosition).getChildList().get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.ecom_classify_parent_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			// The holder is stored on the row so that a recycled convertView skips the
			// findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		ClassfyEntity entity = (ClassfyEntity)getGroup(groupPosition);
		String title = entity.getName();
		String content = entity.getSecond_name();
		// A blank name or second name is shown as empty text.
		holder.title.setText(StringUtils.isEmpty(title) ? "" : title);
		holder.content.setText(StringUtils.isEmpty(content) ? "" : content);
		return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.ecom_classify_child_item, null);
			textView = (TextView)convertView.findViewById(R.id.title);
			// Child rows have a single text field, so the TextView itself serves as the tag
			// instead of a holder.
			convertView.setTag(textView);
		} else {
			textView = (TextView)convertView.getTag();
		}
		ClassfyEntity entity = (ClassfyEntity)getChild(groupPosition, childPosition);
		String txt = "";
		if(entity !=null){
			txt = entity.getName();
		}
		textView.setText(StringUtils.isEmpty(txt) ? "" : txt);
		return convertView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Must be true for onChildClick to fire on child rows.
		return true;
	}
	
	
	private class ViewHolder{
		private TextView title;
		private TextView content;
	}

}
