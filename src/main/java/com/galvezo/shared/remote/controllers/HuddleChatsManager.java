/*
 * Keeps an ordered list of huddle summaries and notifies its Observers each time the list is
 * reordered, extended or replaced. startLiveUpdate registers two callbacks with the shared
 * LiveHuddleRouter: messages for any huddle move the matching summary to the front with its new
 * last message, and new huddles for this manager's event key are put at the front. stopLiveUpdate
 * removes both callbacks by the same keys, so the two calls belong in matching pairs.
 */
package com.galvezo.shared.remote.controllers;

import com.galvezo.shared.model.LiveHuddleRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

/**
 * Huddle chats is all the Huddles that you are part of. This is referred to as "Chats" on Huddle Screen, so we adopted that name here in code.
 * <p/>
 * Purpose: manages all the Huddle Chats and their lifetime.
 *
 */
public class HuddleChatsManager extends Observable {

    private ArrayList<HuddleSummary> mAllHuddleSummaries = new ArrayList<>();
    private String mEventId;

    /**
     * @param eventId if null, then all updates from all chats
     */
    public HuddleChatsManager(String eventId){
        // A null id is stored as the "ALL_EVENT_IDS" key, so the router registration and removal
        // always use a non-null key.
        if(eventId == null)
            mEventId = "ALL_EVENT_IDS";
        else
            mEventId = eventId;
    }

    public void startLiveUpdate() {
        Model.getInstance().getLiveHuddleRouter().addMsgCallback("ALL_HUDDLE_IDS", new LiveHuddleRouter.NewHuddleMsgCallback() {
            @Override
            public void newMsgReceived(HuddleMsg huddleMsg) {
                setLastMsgForHuddle(huddleMsg.getHuddleId(),
                        huddleMsg.getText(), huddleMsg.getHuddleUser().getName(), huddleMsg.getHuddleUser().getId(),
                        huddleMsg.getDateTime());
            }
        });
        Model.getInstance().getLiveHuddleRouter().addNewHuddleCallback(mEventId, new LiveHuddleRouter.NewHuddleSummaryCallback() {
            @Override
            public void newHuddleReceived(HuddleSummary huddleSummary) {
                newHuddleChat(huddleSummary);
            }
        });
    }

    public void stopLiveUpdate(){
        Model.getInstance().getLiveHuddleRouter().removeMsgCallback("ALL_HUDDLE_IDS");
        Model.getInstance().getLiveHuddleRouter().removeHuddleCallback(mEventId);
    }

    /**
     * Replaces the whole list and notifies observers once; the array must not be null, since
     * Arrays.asList would throw.
     */
    public void resetHuddleChats(HuddleSummary[] huddleSummarys) {
        mAllHuddleSummaries.clear();
        mAllHuddleSummaries.addAll(Arrays.asList(huddleSummarys));
        setChanged();
        notifyObservers();
    }

    public void clear(){
        // Empties the list without calling notifyObservers, so observers are not told about it.
        mAllHuddleSummaries.clear();
    }

    /**
     * Newest huddle goes first; the return value tells whether any observer was there to see it.
     */
    private boolean newHuddleChat(HuddleSummary huddleSummary) {
        mAllHuddleSummaries.add(0, huddleSummary);
        setChanged();
        notifyObservers();
        return countObservers() > 0;
    }
    public boolean anyObserversForNewChats(){
        return countObservers() > 0;
    }

    /**
     * order list to show updated huddle at beginning of list
     */
    private void setLastMsgForHuddle(String id, String msg, String name, String senderId, String dateTime) {
        // Only huddles already in the list are updated; a message for an unknown id is dropped
        // with no notification. For example [A, B, C] with a message for C becomes [C, A, B].
        HuddleSummary huddle = removeHuddleSummaryWithId(id);
        if (huddle != null) {
            HuddleSummary.LastMsg lastMsg = new HuddleSummary.LastMsg();
            lastMsg.message = msg;
            lastMsg.name = name;
            lastMsg.userid = senderId;
            huddle.lastMessage = lastMsg;
            huddle.lastUpdate = dateTime;
            mAllHuddleSummaries.add(0, huddle);
            setChanged();
            notifyObservers();
        }
    }


    //
    // getters
    //

    public ArrayList<HuddleSummary> getHuddles(){
        // Returns the backing list itself, so changes made by callers change this manager's state.
        return mAllHuddleSummaries;
    }

    private HuddleSummary removeHuddleSummaryWithId(String id){
        // Stops at the first summary whose _id matches and removes just that one.
        for(int i = 0; i < mAllHuddleSummaries.size(); i++){
            if(mAllHuddleSummaries.get(i)._id.equals(id)){
                return mAllHuddleSummaries.remove(i);
            }
        }
        return null;
    }

}
