/*
 * Drives an animated expandable list of server groups, each holding ServerInfo rows. setGroups
 * supplies the groups and must run before the list asks for counts or views, since every lookup
 * indexes straight into that list. Children of a saved group use the add-new or saved layout
 * depending on isAddNew, and children of other groups use the plain server layout. A saved row's
 * delete button reports its child position to the DeleteListener given to the constructor. Group
 * headers show the name and, when it is positive, the count.
 */
package com.renmenex.blob.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmenex.blob.Activities.ServersListActivity;
import com.renmenex.blob.Drawing.AnimatedExpandableListView;
import com.renmenex.blob.Drawing.FancyButton;
import com.renmenex.blob.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServersListAdapter extends AnimatedExpandableListView.ExpandableAdapter {
	private List<ServerGroup> groups;
	private LayoutInflater inflater;
	private final ServersListActivity.DeleteListener listener;

	/**
	 * A header together with its server rows. isSaved switches the children to the saved or
	 * add-new layouts, and a count above zero is appended to the header text.
	 */
	public static class ServerGroup {
		public final ArrayList<ServerInfo> servers = new ArrayList<>();
		public String name;
		public boolean isSaved = false;
		public int count = 0;

		public ServerGroup(String name) {
			this.name = name;
		}
	}

	/**
	 * Two constructors cover two kinds of row: description and address for saved entries, and
	 * address, online count, region and title for listed servers. Fields a constructor does not
	 * set keep their defaults, so description stays empty for listed servers and title stays null
	 * for saved ones.
	 */
	public static class ServerInfo implements Serializable {
		public String description = "";
		public String ip;
		public String onlineCount = "";
		public String region = "";
		public String title;

		/**
		 * Marks the placeholder row for adding a server; getChildItemView binds no data to it.
		 */
		public boolean isAddNew = false;

		public ServerInfo(String desc, String ip) {
			this.description = desc;
			this.ip = ip;
		}

		public ServerInfo(String ip, String onlineCount, String region, String title) {
			this.ip = ip;
			this.onlineCount = onlineCount;
			this.region = region;
			this.title = title;
		}
	}

	private static class ChildViewHolder {
		TextView descView;
		TextView ipView;
		TextView onlineView;
		TextView dashView;
		FancyButton regionButton;
		TextView titleView;
		FancyButton deleteButton;
	}

	private static class GroupViewHolder {
		TextView labelView;
	}

	public ServersListAdapter(Context context, ServersListActivity.DeleteListener listener) {
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	public void setGroups(List<ServerGroup> groups) {
		this.groups = groups;
	}

	@Override
	public ServerInfo getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).servers.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * This must match the three values getChildViewType returns, so that the list recycles each
	 * row only into a view of the same layout.
	 */
	@Override
	public int getChildViewTypeCount() {
		return 3;
	}

	// 0 = regular server, 1 = "add new" entry, 2 = saved server
	@Override
	public int getChildViewType(int groupPosition, int childPosition) {
		ServerGroup group = getGroup(groupPosition);
		if (group.isSaved) {
			ServerInfo server = getChild(groupPosition, childPosition);
			return server.isAddNew ? 1 : 2;
		}
		return 0;
	}

	@Override
	public View getChildItemView(int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		final ServerInfo server = getChild(groupPosition, childPosition);
		int type;

		ChildViewHolder holder;
		// The view type decides which layout is inflated. The holder looks up every field, and any
		// the chosen layout lacks come back null, which is why each case below binds only its own
		// fields.
		if (convertView == null) {
			holder = new ChildViewHolder();

			switch (type = getChildViewType(groupPosition, childPosition)) {
			default:
			case 0:
				convertView = inflater.inflate(
						R.layout.listitem_server, parent, false);
				break;

			case 1:
				convertView = inflater.inflate(R.layout.listitem_server_add_new,
						parent, false);
				break;

			case 2:
				convertView = inflater.inflate(R.layout.listitem_server_saved,
						parent, false);
				break;
			}
			holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.ipView = (TextView) convertView.findViewById(R.id.tv_ip);
			holder.dashView = (TextView) convertView.findViewById(R.id.tv_dash);
			holder.onlineView = (TextView) convertView.findViewById(R.id.tv_online);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.regionButton = (FancyButton) convertView.findViewById(R.id.region);
			holder.deleteButton = (FancyButton) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			// A recycled view comes from a row of the same view type, so its holder fits the
			// layout for this type.
			type = getChildViewType(groupPosition, childPosition);
			holder = (ChildViewHolder) convertView.getTag();
		}
		switch (type) {
		default:
		case 0:
			holder.ipView.setText(server.ip);
			holder.onlineView.setText(server.onlineCount);
			holder.regionButton.setText(server.region);
			holder.titleView.setText(server.title);
			break;

		case 1:
			break;

		case 2:
			// An empty description hides both the description and the dash before it. A non-empty
			// one sets the text and shows both again, since a recycled row may have hidden them.
			if (server.description.isEmpty()) {
				holder.dashView.setVisibility(View.GONE);
				holder.descView.setVisibility(View.GONE);
			} else {
				holder.descView.setText(server.description);
				holder.dashView.setVisibility(View.VISIBLE);
				holder.descView.setVisibility(View.VISIBLE);
			}
			holder.ipView.setText(server.ip);
			// Only the child position is passed, not the group, so the listener gets the row's
			// index within its saved group.
			holder.deleteButton.setOnClickListener(v -> onActionClick(childPosition, v));
			break;
		}

		return convertView;
	}

	private void onActionClick(int childPosition, View button) {
		listener.onDeleteRequested(childPosition);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		ServerGroup grp = getGroup(groupPosition);
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.listitem_server_group,
					parent, false);
			holder.labelView = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// A group named Saved with count 3 shows "Saved (3)", and a count of 0 shows the name
		// alone.
		if (grp.count > 0) {
			holder.labelView.setText(grp.name + " (" + grp.count + ")");
		} else {
			holder.labelView.setText(grp.name);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildItemCount(int groupPosition) {
		return groups.get(groupPosition).servers.size();
	}

	@Override
	public ServerGroup getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
}
