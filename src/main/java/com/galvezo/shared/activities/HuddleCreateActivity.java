/*
 * Lets the user pick friends to start a huddle about one event, article or video, and then creates
 * it. onCreate reads the item's id, title and type from the intent and fetches a friend map from
 * the call that matches the type. processResponse turns known keys into fixed groups and pools
 * every other key into a recommended group at the top, all stored in mContactGroups, which
 * UserListAdapter renders. Checking a row adds the friend to mSelectedUsers keyed by id. The
 * create menu action sends that selection to HuddlesInsertGroupCall, then opens the new chat and,
 * for non-primary friends, an invite screen.
 */
package com.galvezo.shared.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventFriendsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesInsertGroupCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsItemFriendsCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.ui.view.widgets.GroupedListAdapter;
import com.galvezo.shared.ui.view.widgets.GroupedListView;
import com.galvezo.shared.ui.view.widgets.PullToRefreshAttacherHost;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import net.hockeyapp.android.ExceptionHandler;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class HuddleCreateActivity extends ActivityBase implements PullToRefreshAttacherHost{
    private PullToRefreshAttacher mPullToRefreshAttacher;
    private FrameLayoutWithState mFrameLayoutWithState;
    private static final String INTENT_KEY_ITEM_ID = "INTENT_KEY_ITEM_ID";
    private static final String INTENT_KEY_ITEM_TYPE = "INTENT_KEY_ITEM_TYPE";
    private static final String INTENT_KEY_ITEM_TITLE = "INTENT_KEY_ITEM_TITLE";
    private String mItemId;
    private String mItemType;
    private String mItemTitle;
    public static final String INTENT_VAL_ITEM_TYPE_VIDEO = "video";
    public static final String INTENT_VAL_ITEM_TYPE_ARTICLE = "article";
    public static final String INTENT_VAL_ITEM_TYPE_EVENT = "event";
    /**
     * Groups in display order; filled only by processResponse and read by position in
     * UserListAdapter.
     */
    private List<ContactGroup> mContactGroups = new ArrayList<>();
    private GroupedListAdapter mUserAdapter = new UserListAdapter();
    /**
     * Keyed by friend id, so a friend shown in several groups has a single checked state and is
     * sent only once.
     */
    private Map<String,GalvezoFriend> mSelectedUsers = new HashMap<>();
    private GroupedListView mGroupedListView;
    private ProgressDialog mCreatingHuddleProgressDialog;
    /**
     * Shared by every instance of the activity; its listener only logs failed image loads.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();

    /**
     * The id and title must be non-null or onCreate throws; itemType should be one of the
     * INTENT_VAL_ITEM_TYPE constants, since any other non-null value makes the screen report an
     * error and close once loading starts.
     */
    public static Intent getIntent(Context ctx, String itemId, String itemName, String itemType) {
        Intent intent = new Intent(ctx, HuddleCreateActivity.class);
        intent.putExtra(INTENT_KEY_ITEM_ID, itemId);
        intent.putExtra(INTENT_KEY_ITEM_TITLE, itemName);
        intent.putExtra(INTENT_KEY_ITEM_TYPE, itemType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPtrAttacher();
        mItemId = getIntent().getExtras().getString(INTENT_KEY_ITEM_ID);
        mItemTitle = getIntent().getExtras().getString(INTENT_KEY_ITEM_TITLE);
        mItemType = getIntent().getExtras().getString(INTENT_KEY_ITEM_TYPE);
        // Only the id and title are required at this point; the type is tested when loading
        // begins.
        if (mItemId == null || mItemTitle==null) {
            throw new RuntimeException("intents extras cannot be null");
        }
        setTitle("Create a huddle");
        // The views looked up below and in setSubtitles exist only after the content view is set.
        setContentView(R.layout.activity_huddle_create_friends_list);
        mFrameLayoutWithState = (FrameLayoutWithState) findViewById(R.id.root_state);
        mGroupedListView = (GroupedListView)findViewById(R.id.huddle_create_list);
        setupActionBar();
        setSubtitles();
        setupListView();
        // Loading goes last because its callbacks write into mFrameLayoutWithState and the adapter
        // that setupListView attached.
        startLoadingUsers();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.huddle_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();

        } else if (itemId == R.id.huddle_create) {
            // An empty selection is refused with a toast, so doCreateHuddle always sends at least
            // one friend.
            if(mSelectedUsers.size()==0){
                Toast.makeText(this,"You must select at least one user to huddle with!",Toast.LENGTH_SHORT).show();
            }else{
                doCreateHuddle();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }




    private void setSubtitles() {
        TextView subTitleText = (TextView)findViewById(com.galvezo.legacy.library.fanatixlib.R.id.sub_title_text);
        subTitleText.setText(mItemTitle);
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    private void createPtrAttacher() {
        uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options options = new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options();
        options.refreshScrollDistance = 0.3f;
        mPullToRefreshAttacher = PullToRefreshAttacher.get(this, options);
        XLog.d("attacher null?:" + (mPullToRefreshAttacher == null));
    }

    @Override
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    private void startLoadingUsers() {
        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
        beginLegacyStyleRemoteUserLoad();
    }

    /**
     * Invalid entries are removed before sorting because the comparator calls compareToIgnoreCase
     * on each name and would throw on a null one. Names sort case-insensitively, so "bob" comes
     * before "Carl".
     */
    private void sortAndSanitize(List<GalvezoFriend> users) {
        sanitizeUsers(users);
        Collections.sort(users, new Comparator<GalvezoUser>() {
            @Override
            public int compare(GalvezoUser lhs, GalvezoUser rhs) {
               return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
    }

    /**
     * Event items load friends through EventFriendsCall, and articles and videos through
     * NewsItemFriendsCall. Both callbacks do nothing once the activity is finishing, show the
     * error state on a null result, and otherwise hand the response's map to processResponse.
     */
    protected void beginLegacyStyleRemoteUserLoad() {
        if (mItemType.equals(INTENT_VAL_ITEM_TYPE_EVENT)) {
                    EventFriendsCall.doAsyncGet(HuddleCreateActivity.this, mItemId, new WebApiResponseTaskListener<EventFriendsCall.Response>() {
                        @Override
                        public void onLoadComplete(Integer taskId, EventFriendsCall.Response result) {
                            if (!isFinishing()) {
                                if (result == null) {
                                    mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
                                } else {
                                    processResponse(result.response);
                                }
                            }
                        }
                    });
        } else if(mItemType.equals(INTENT_VAL_ITEM_TYPE_ARTICLE) || mItemType.equals(INTENT_VAL_ITEM_TYPE_VIDEO)){
                    NewsItemFriendsCall.doAsyncGet(mItemId, new WebApiResponseTaskListener<NewsItemFriendsCall.Response>() {
                        @Override
                        public void onLoadComplete(Integer taskId, NewsItemFriendsCall.Response result) {
                            if (!isFinishing()) {
                                if (result == null) {
                                    mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
                                } else {
                                    processResponse(result.response);
                                }
                            }
                        }
                    });
        }else{
            // Any other type, such as a misspelled one, is shown to the user, reported through
            // HockeyApp's ExceptionHandler, and closes the screen.
            Toast.makeText(this,"Unknown item type:"+mItemType,Toast.LENGTH_LONG).show();
            ExceptionHandler.saveException(new UnknownError("Unknown item type:"+mItemType),null);
            finish();
        }
    }

    /**
     * The three fixed keys must be removed first, because createRecommendedGroupAtHead pools
     * whatever keys remain. For example, {"checked-in": [A], "soccer": [B, C]} yields a
     * recommended group of B and C, each tagged with likes "soccer", above a checked-in group
     * holding A. The fixed groups keep the order checked-in, other, all.
     */
    private void processResponse(Map<String, List<GalvezoFriend>> friendMap) {
        addGroupIfExists(friendMap,"checked-in",getString(R.string.huddle_create_checked_in));
        addGroupIfExists(friendMap, "other", "Other galvezo");
        addGroupIfExists(friendMap, "all","All");
        createRecommendedGroupAtHead(friendMap);
        // An adapter count of zero shows the empty state instead of the list.
        if(mUserAdapter.getCount()==0){
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.EMPTY);
        }else{
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
        }
        mUserAdapter.notifyDataSetChanged();
        mGroupedListView.startLayoutAnimation();

    }

    /**
     * Removing the key, rather than only reading it, keeps the list out of the recommended group.
     * A missing or empty list adds no group. Otherwise the list is cleaned and sorted in place and
     * becomes the group's backing list.
     */
    private void addGroupIfExists(Map<String, List<GalvezoFriend>> friendMap, String keyName,String displayName) {
        List<GalvezoFriend> users = friendMap.remove(keyName);
        if(users!=null && users.size()>0) {
            sortAndSanitize(users);
            ContactGroup aGroup = new ContactGroup(displayName, users);
            mContactGroups.add(aGroup);
        }
    }

    // Every key left in the map names something its users like; all of them go into the recommended group.
    private void createRecommendedGroupAtHead(Map<String, List<GalvezoFriend>> friendMap) {
        List<GalvezoFriend> recommendedUserList = new ArrayList<>();
        sanitizeUsers(recommendedUserList);
        Set<Map.Entry<String,List<GalvezoFriend>>> entries = friendMap.entrySet();
        for(Iterator<Map.Entry<String,List<GalvezoFriend>>> iter = entries.iterator(); iter.hasNext();){
            Map.Entry<String,List<GalvezoFriend>> entry =  iter.next();
            List<GalvezoFriend> userListFronRemote = entry.getValue();
            for(GalvezoFriend user: userListFronRemote){
                // The key becomes the friend's likes value, shown as "Likes <key>" under the name
                // in getChildView. A friend listed under two keys is added twice but keeps only
                // the key iterated last.
                user.likes = entry.getKey();
                recommendedUserList.add(user);
            }
        }
        if (recommendedUserList.size()>0) {
            sortAndSanitize(recommendedUserList);
            ContactGroup recommendedGroup = new ContactGroup(getString(R.string.huddle_create_recommended), recommendedUserList);
            // Index 0 puts the recommended group above the fixed groups added earlier.
            mContactGroups.add(0, recommendedGroup);
        }
    }

    private void removeAnyDuplicates(List<GalvezoFriend> recommendedUserList, Set<String> previousIds) {
        for(ListIterator<GalvezoFriend> iter = recommendedUserList.listIterator(); iter.hasNext();){
            GalvezoFriend user = iter.next();
            if(previousIds.contains(user.id)){
                iter.remove();
            }
        }
    }
    /**
     * Drops, in place, every friend lacking a name or id; a null or empty list is left as is. Rows
     * need the name for display and the id as the selection key.
     */
    private void sanitizeUsers(List<GalvezoFriend> users){
        if(users == null || users.size()==0) return;
        for(ListIterator<GalvezoFriend> iter = users.listIterator(); iter.hasNext();){
            GalvezoFriend user = iter.next();
            if(user.name==null || user.id==null){
                iter.remove();
            }
        }
    }

    private void doCreateHuddle() {
        // The selection is copied to an array now, so the callback works on exactly the friends
        // that were sent even if the map changes later.
        final GalvezoFriend[] users = mSelectedUsers.values().toArray(new GalvezoFriend[0]);
        // The dialog is indeterminate and not cancelable, so it blocks the screen until the call
        // returns.
        mCreatingHuddleProgressDialog = ProgressDialog.show(this, "Creating huddle","Please wait", true, false);
        HuddlesInsertGroupCall.doAsyncGet(mItemType,mItemId, mItemTitle, users, new WebApiResponseTaskListener<HuddlesInsertGroupCall.InsertGroupResponse>() {
            @Override
            public void onLoadComplete(Integer taskId, HuddlesInsertGroupCall.InsertGroupResponse result) {
                if(!isFinishing()) {
                    mCreatingHuddleProgressDialog.dismiss();
                    // On failure the screen stays open with the selection intact, so the user can
                    // retry.
                    if(result==null){

                        Toast.makeText(HuddleCreateActivity.this,"Problem creating huddle, please try again",Toast.LENGTH_LONG).show();
                    }else {
                        // The private chat is opened with the id of the huddle the server
                        // returned.
                        startActivity(HuddleChatPrivateActivity.getIntent(HuddleCreateActivity.this,result._id,false));
                        ArrayList<GalvezoFriend> friendsToInvite = new ArrayList<>();
                        for(GalvezoFriend user: users){
                            // Friends not flagged primary are passed on to FbInviteActivity
                            // together with the item title and id.
                            if(!user.primary) friendsToInvite.add(user);
                        }
                        if (friendsToInvite.size()>0) {
                            startActivity(FbInviteActivity.getIntent(HuddleCreateActivity.this, friendsToInvite,
                                    mItemTitle, mItemId));
                        }
                        // Finishing removes the picker, so going back from the chat does not
                        // return to it.
                        finish();
                    }
                }
            }
        });
    }

    private void setupListView() {
        mGroupedListView.setAdapter(mUserAdapter);
    }

    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: "+uri+" : "+e.getMessage());
        }
    }

    /**
     * Maps mContactGroups onto GroupedListAdapter: each ContactGroup gives one heading and one row
     * per friend.
     */
    private class UserListAdapter extends GroupedListAdapter{

        @Override
        public void doObserverCleanUp(android.view.View emptyView) {

        }

        @Override
        protected int getGroupCount() {
            return mContactGroups.size();
        }

        @Override
        protected int getGroupSize(int groupPosition) {
            return mContactGroups.get(groupPosition).friends.size();
        }

        @Override
        protected View getGroupView(int groupPosition, View groupView, ViewGroup parent) {
            // A new heading is inflated on every call instead of reusing the passed-in groupView.
            groupView =getLayoutInflater().inflate(R.layout.list_item_huddle_create_heading,parent,false);
            TextView nameText =(TextView) groupView.findViewById(R.id.list_item_huddle_create_heading_text);
            nameText.setText(mContactGroups.get(groupPosition).groupName);
            return groupView;
        }

        @Override
        protected View getChildView(int groupPosition, int childPosition, View childView, ViewGroup parent) {
            // Recycled row views carry their ViewHolder as a tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if(childView!=null) {
                holder = (ViewHolder) childView.getTag();
            }else{
                childView = getLayoutInflater().inflate(R.layout.list_item_huddle_create_row,parent,false);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) childView.findViewById(R.id.list_item_huddle_create_row_check);
                holder.img = (ImageView)childView.findViewById(R.id.list_item_huddle_create_row_img);
                holder.name = (TextView)childView.findViewById(R.id.list_item_huddle_create_row_text);
                holder.likes = (TextView)childView.findViewById(R.id.list_item_huddle_create_row_subtext);
                holder.online = (ImageView)childView.findViewById(R.id.list_item_huddle_create_row_online);
                childView.setTag(holder);
            }
            final ViewHolder clickHolder = holder;
            // Tapping anywhere on the row toggles the box, which fires the checked-change listener
            // set below.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHolder.checkBox.toggle();
                }
            });
            final GalvezoFriend friend = mContactGroups.get(groupPosition).friends.get(childPosition);
            holder.name.setText(friend.name);
            if(friend.likes!=null){
                holder.likes.setText("Likes "+friend.likes);
                holder.likes.setVisibility(View.VISIBLE);
            }else{
                holder.likes.setVisibility(View.GONE);
            }
            // The old listener is detached first because a recycled row's listener still refers to
            // its previous friend; without this, setChecked would add or remove that friend in
            // mSelectedUsers.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(mSelectedUsers.containsKey(friend.id));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectedUsers.put(friend.id, friend);
                    } else {
                        mSelectedUsers.remove(friend.id);
                    }
                }
            });
            // Only primary friends show a status icon: online when chat is true, offline
            // otherwise.
            if (!friend.primary) {
                holder.online.setVisibility(View.GONE);
            } else {
                if (friend.chat) {
                    holder.online.setVisibility(View.VISIBLE);
                    holder.online.setImageResource(R.drawable.ic_user_online);
                } else {
                    holder.online.setVisibility(View.VISIBLE);
                    holder.online.setImageResource(R.drawable.ic_user_offline);
                }
            }
            // Picasso cancels any pending load for a recycled ImageView and shows white until this
            // friend's image arrives.
            sPicasso.load(friend.image)
                    .placeholder(android.R.color.white)
                    .into(holder.img);
            return childView;
        }

        @Override
        protected int getGroupViewId() {
            return R.id.list_item_huddle_create_heading;
        }

        @Override
        protected int getChildViewId() {
            return R.id.list_item_huddle_create_row;
        }

        private class ViewHolder{CheckBox checkBox;TextView name; TextView likes; ImageView img; ImageView online;}
    }

    /**
     * Pairs a heading label with the friend list rendered beneath it; the list is the same one
     * sortAndSanitize sorted in place.
     */
    private class ContactGroup {
        public String groupName;
        public List<GalvezoFriend> friends;
        private ContactGroup(String groupName, List<GalvezoFriend> friends) {
            this.groupName = groupName;
            this.friends = friends;
        }
    }
}
