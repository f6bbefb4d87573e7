/*
 * Models one live match event for the event detail screen. InGameEventTypeAdapter first reads only
 * the common top-level fields: id, sport, lowercased type and timestamp. The caller must then pass
 * the event's payload object to processPayloadJson, which checks the type against SupportedTypes
 * and builds the matching Payload subclass. After that, row layout, binding and event type are all
 * delegated to mPayload, so those methods must not be called until processPayloadJson has
 * succeeded.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import android.view.View;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.exceptions.UnsupportedEventTypeException;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.BookingPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.ConversionPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.DropGoalPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.EndOfPlayPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.FulltimePayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.GoalPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.HalftimePayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.HostedHuddlePayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.KickOffPayloadCricket;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.KickOffPayloadDefault;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.Payload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.PenaltyPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.PenaltyTryPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.SubstitutionPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.TryPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.WicketPayload;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class InGameEvent extends EventDetailActivity.GenericEventDetail {

	@SerializedName("type")
	public String mType;

	@SerializedName("eventId")
	public String mEventId;
	
	@SerializedName("sport")
	public String mSport;
	
	@SerializedName("dateTime")
	public Date mDate;

	/**
	 * Transient, so Gson's reflective mapping skips it; it is set only by processPayloadJson.
	 */
	public transient Payload mPayload;	
	
	@Override
	public int getRowLayout() {
		// mPayload is null until processPayloadJson has run, so this and the next two delegating
		// methods depend on that call coming first.
		return mPayload.getRowLayout();
	}

	@Override
	public void bindData(View row, boolean newRow, EventItem event) {
		mPayload.bindData(row, newRow, event, this);
	}

	@Override
	public EventDetailActivity.EventType getEventType() {
		return mPayload.getEventType();
	}

	@Override
	public long getTimestampMs() {
		// Milliseconds since the epoch, as set by the adapter from a seconds value or from device
		// time.
		return mDate.getTime();
	}
	
	public boolean isTypeSupported() {
		// isSupported trims and lowercases, so for example " Goal " counts as supported here.
		return SupportedTypes.isSupported(mType);
	}

	/**
	 * Needs mType already set, normally by the adapter. Throws JsonParseException when it is null
	 * and UnsupportedEventTypeException when it is not whitelisted, and in both cases mPayload
	 * stays unset.
	 */
	public void processPayloadJson(JsonObject json) throws UnsupportedEventTypeException, JsonParseException {
		if (mType == null) {
			throw new JsonParseException("type should not be null here");
		}

		//check for supported types - this allows restricting bad event types
		if ( ! SupportedTypes.isSupported(mType)) {
			XLog.w("ignoring unsupported type:" + mType);
			throw new UnsupportedEventTypeException("type not supported:" + mType);
		}

		// Exact equals against the lowercase constants, which relies on the adapter having
		// lowercased mType.
		if (mType.equals(SupportedTypes.SUBSTITUTION)) {
			mPayload = new Gson().fromJson(json, SubstitutionPayload.class);

		} else if (mType.equals(SupportedTypes.GOAL)) {
			mPayload = new Gson().fromJson(json, GoalPayload.class);
		} else if (mType.equals(SupportedTypes.KICK_OFF)) {
			// Kick-off is the only type whose payload class depends on sport and that tolerates a
			// null json by building an empty payload; sport is lowercased first, so "Cricket"
			// selects KickOffPayloadCricket.
			if (mSport.toLowerCase().equals("cricket")) {
				if (json == null) {
					//cricket kickoff with null payload
					mPayload = new KickOffPayloadCricket();
				} else {
					mPayload = new Gson().fromJson(json, KickOffPayloadCricket.class);
				}
			} else {
				if (json == null) {
					//non-cricket kickoff with null payload:
					mPayload = new KickOffPayloadDefault();
				} else {
					mPayload = new Gson().fromJson(json, KickOffPayloadDefault.class);
				}
			}
		} else if (mType.equals(SupportedTypes.FULL_TIME)) {
			mPayload = new Gson().fromJson(json, FulltimePayload.class);
		} else if (mType.equals(SupportedTypes.END_OF_PLAY)) {
			mPayload = new Gson().fromJson(json, EndOfPlayPayload.class);
		} else if (mType.equals(SupportedTypes.HALF_TIME)) {
			mPayload = new Gson().fromJson(json, HalftimePayload.class);
		} else if (mType.equals(SupportedTypes.BOOKING)) {
			mPayload = new Gson().fromJson(json, BookingPayload.class);
		} else if (mType.equals(SupportedTypes.HOSTED_HUDDLE)) {
			mPayload = new Gson().fromJson(json, HostedHuddlePayload.class);
		}
		else if (mType.equals(SupportedTypes.WICKET)) {
			mPayload = new Gson().fromJson(json, WicketPayload.class);
		}
		else if (mType.equals(SupportedTypes.TRY)) {
			mPayload = new Gson().fromJson(json, TryPayload.class);
		}
		else if (mType.equals(SupportedTypes.PENALTY)) {
			mPayload = new Gson().fromJson(json, PenaltyPayload.class);
		}
		else if (mType.equals(SupportedTypes.PENALTY_TRY)) {
			mPayload = new Gson().fromJson(json, PenaltyTryPayload.class);
		}
		else if (mType.equals(SupportedTypes.CONVERSION)) {
			mPayload = new Gson().fromJson(json, ConversionPayload.class);
		}
		else if (mType.equals(SupportedTypes.DROP_GOAL)) {
			mPayload = new Gson().fromJson(json, DropGoalPayload.class);
		}
		else {
			//type that is declared to be supported but has no branch here
			// --> this should never happen!
			throw new RuntimeException("Uh oh - this is declared as a supported type but there isnt an if to support it!!:"+mType);
		}
	}

	/**
	 * Deserializer that reads only the top-level common fields of an event
	 */
	public static class InGameEventTypeAdapter extends TypeAdapter<InGameEvent> {

		/**
		 * Writes nothing; this adapter is only used to read events.
		 */
		@Override
		public void write(JsonWriter out, InGameEvent value) throws IOException {
			//not needed
		}

		@Override
		public InGameEvent read(JsonReader in) throws IOException {
			// Keys are compared case-sensitively. Any other key, including the payload object, is
			// skipped so the reader stays aligned for the next name.
			InGameEvent event = new InGameEvent();
			//read only the top-level common data without the "payload" section
			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				if (name.equals("eventid")) {
					event.mEventId = in.nextString();
				} else if (name.equals("sport")) {
					event.mSport = in.nextString();					
				} else if (name.equals("type")) {
					// Lowercased so the exact equals checks in processPayloadJson match the
					// constants.
					event.mType = in.nextString().toLowerCase();
					//ALL types should be in LOWERCASE!
				} else if (name.equals("datetime")) {
					// An object where a number is expected is skipped and replaced by the current
					// device time. Otherwise the value is Unix seconds, for example 1500000000
					// becomes 1500000000000 ms.
					if (in.peek() == JsonToken.BEGIN_OBJECT) {
						//bypass unexpected object {} value for timestamp (vs correct long value)
						//and use the device timestamp instead
						XLog.d("skipping object");
						event.mDate = new Date();
						in.skipValue();
					} else {
						//expecting long
						event.mDate = new Date(in.nextLong() * 1000); // * 1000 for unix timestamp
					}
				} else {
					in.skipValue();
				}
			}
			// Consumes the closing brace so the reader is positioned after this event.
			in.endObject();
			return event;
		}
	}
	

	/**
	 * Whitelist of event type strings, all lowercase.
	 */
	public static class SupportedTypes {
		public static final String SUBSTITUTION = "substitution";

		public static final String GOAL = "goal";
		public static final String KICK_OFF = "kick-off";

		public static final String FULL_TIME = "full-time";
		public static final String END_OF_PLAY = "end-of-play";
		public static final String HALF_TIME = "half-time";
		public static final String BOOKING = "booking";
		public static final String HOSTED_HUDDLE = "hosted-huddle";
		public static final String WICKET = "wicket";

		public static final String TRY = "try";
		public static final String CONVERSION = "conversion";
		public static final String PENALTY = "penalty";
		public static final String DROP_GOAL = "drop-goal";
		public static final String PENALTY_TRY = "penalty-try";

		/**
		 * Order has no effect; the array only feeds the lookup set below.
		 */
		private static final String[] SUPPORTED_TYPES = {
			SUBSTITUTION,
			GOAL,
			KICK_OFF,
			FULL_TIME,
			END_OF_PLAY,
			HALF_TIME,
			BOOKING,
			WICKET,
			HOSTED_HUDDLE,
			TRY,
			CONVERSION,
			PENALTY,
			DROP_GOAL,
			PENALTY_TRY, 
		};

		private static final Set<String> SUPPORTED_TYPES_SET = new HashSet<String>();
		static {
			// Filled once at class initialization and lowercased, so a mixed-case constant would
			// still match.
			for (String supportedType : SUPPORTED_TYPES) {
				SUPPORTED_TYPES_SET.add(supportedType.toLowerCase());
			}
		}

		static boolean isSupported(final String type) {
			// type must be non-null, because trim is called on it directly.
			return SUPPORTED_TYPES_SET.contains(type.trim().toLowerCase());
		}
	}
}
