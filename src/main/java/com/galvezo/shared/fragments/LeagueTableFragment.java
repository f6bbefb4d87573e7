/*
 * Shows league standings for one event group. It fetches the tables over RoboSpice using the group
 * id from its arguments, then draws each table as a heading plus a TableLayout of team rows.
 * onViewCreated must find every view before startRemoteDataLoad runs, because the load switches
 * the loading, error, empty and table views. The SpiceManager is started in onStart and stopped in
 * onStop. The result listener prefers map data, which holds several named groups, over list data,
 * which is one table titled by the group-name argument. Both paths log an analytics screen event.
 */
package com.galvezo.shared.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupLeagueTablesCall;
import com.google.android.gms.tagmanager.DataLayer;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LeagueTableFragment extends Fragment {

    public static final String BUNDLE_KEY_GROUP_ID = "BUNDLE_KEY_GROUP_ID";
    public static final String BUNDLE_KEY_GROUP_NAME = "BUNDLE_KEY_GROUP_NAME";

    /**
     * Created with the fragment and tied to its visible lifecycle through onStart and onStop.
     */
    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    private View mLoadingView;
    private View mErrorView;
    private View mTablesView;
    private View mEmptyView;
    private LinearLayout mainLinearLayout;

    /**
     * Puts the group id and the group name in the argument bundle. The id is sent with the tables
     * call. The name becomes the heading and the analytics label when the response holds a single
     * list.
     */
    public static Fragment newInstance(String groupId, String groupName) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_GROUP_ID, groupId);
        args.putString(BUNDLE_KEY_GROUP_NAME, groupName);
        Fragment fragment = new LeagueTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_league_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTablesView = view.findViewById(R.id.league_scroll_view);
        mErrorView = view.findViewById(R.id.league_error);
        // The error view also acts as a retry button: tapping it sends the same request again.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRemoteDataLoad();
            }
        });
        mLoadingView = view.findViewById(R.id.league_loading);
        mEmptyView = view.findViewById(R.id.league_emtpy);
        mainLinearLayout = (LinearLayout)view.findViewById(R.id.main_linear_layout);
        // Runs last because the load changes the visibility of the views found above.
        startRemoteDataLoad();
    }

    @Override
    public void onStart() {
        mSpiceManager.start(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Handles the tables call result. A failed request and a result flagged as an error both end
     * on the error view, which can be tapped to retry.
     */
    private class LeagueCallListener implements RequestListener<EventGroupLeagueTablesCall.Result> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mLoadingView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestSuccess(EventGroupLeagueTablesCall.Result result) {
            if (result.isError()) {
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mTablesView.setVisibility(View.VISIBLE);
                // A non-null mapData takes priority. Otherwise listData is drawn as one table, and
                // a null listData leads to the empty view through populateTable.
                if (result.response.data.mapData != null) {
                    populateMapData(result.response.data.mapData);
                } else {
                    populateSingleTableData(result.response.data.listData);
                }
            }
        }
    }

    private void populateMapData(Map<String,List<EventGroupLeagueTablesCall.Result.TeamInfo>> data) {

        // The event label is fixed here, while the single-table path uses the group-name argument.
        Map<String, Object> bundle = DataLayer.mapOf("event", "openScreen",
                "screenName", "League Standings",
                "eventCategory", "Navigation",
                "eventAction", "League Option",
                "eventLabel", "Fifa World Cup 2014");
        TagUtil.tagEvent(getActivity(),bundle);

        // Each map entry becomes its own heading and table, appended in the map's iteration order.
        Iterator it = data.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, List<EventGroupLeagueTablesCall.Result.TeamInfo>> pairs = (Map.Entry)it.next();
            String groupName = pairs.getKey();
            List<EventGroupLeagueTablesCall.Result.TeamInfo> teamInfoList = pairs.getValue();
            populateTable(groupName, teamInfoList);
        }
    }


    /**
     * Resets to the loading state before every request, including retries from the error view.
     */
    private void startRemoteDataLoad() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mTablesView.setVisibility(View.GONE);
        mSpiceManager.execute(
                new EventGroupLeagueTablesCall(getArguments().getString(BUNDLE_KEY_GROUP_ID)),
                new LeagueCallListener()
        );
    }

    private void populateSingleTableData(List<EventGroupLeagueTablesCall.Result.TeamInfo> data) {
        // The table is drawn before the analytics event is sent.
        populateTable(getArguments().getString(BUNDLE_KEY_GROUP_NAME), data);
        Map<String, Object> bundle = DataLayer.mapOf("event", "openScreen",
                "screenName", "League Standings",
                "eventCategory", "Navigation",
                "eventAction", "League Option",
                "eventLabel", getArguments().getString(BUNDLE_KEY_GROUP_NAME));
        TagUtil.tagEvent(getActivity(), bundle);
    }

    private void populateTable(String tableHeading, List<EventGroupLeagueTablesCall.Result.TeamInfo> teamInfoList) {
        // A null or empty list adds nothing and shows the empty view. With map data, one empty
        // group shows it even when other groups produced tables.
        if (teamInfoList!=null && teamInfoList.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            TextView heading = (TextView)inflater.inflate(R.layout.league_table_template_league_heading, mainLinearLayout, false);
            TableLayout table = (TableLayout)inflater.inflate(R.layout.include_league_table, mainLinearLayout, false);
            // Column 0 holds team names. Making it stretchable and shrinkable lets the name take
            // the leftover width or give up space so the eight numeric columns fit.
            table.setColumnStretchable(0, true);
            table.setColumnShrinkable(0, true);

            heading.setText(tableHeading.toUpperCase());

            for (EventGroupLeagueTablesCall.Result.TeamInfo teamInfo : teamInfoList) {
                // Each row has nine cells in a fixed order: the name, then played, won, drawn,
                // lost, for, against, difference and points.
                TableRow tableRow = new TableRow(getActivity());
                tableRow.setBackgroundResource(R.drawable.league_row_bg);
                tableRow.addView(createRowHeading(teamInfo.name));
                tableRow.addView(createCellView(teamInfo.played));
                tableRow.addView(createCellView(teamInfo.won));
                tableRow.addView(createCellView(teamInfo.drawn));
                tableRow.addView(createCellView(teamInfo.lost));
                tableRow.addView(createCellView(teamInfo.forField));
                tableRow.addView(createCellView(teamInfo.against));
                tableRow.addView(createCellView(teamInfo.difference));
                tableRow.addView(createCellView(teamInfo.points));
                table.addView(tableRow);
            }
            // Heading and table are appended rather than replacing earlier content, so each group
            // stacks below the one before it.
            mainLinearLayout.addView(heading);
            mainLinearLayout.addView(table);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a numeric cell with centred, bold, orange text on the column background drawable.
     */
    private View createCellView(String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.league_col_bg);
        textView.setTextColor(getResources().getColor(R.color.text_orange));
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Builds the team name cell as a single line with a trailing ellipsis, so a long name is cut
     * off rather than wrapping in the shrinkable column. The padding is 4 pixels on the left and
     * right.
     */
    private View createRowHeading(String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setPadding(4, 0, 4, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        return textView;
    }
}
