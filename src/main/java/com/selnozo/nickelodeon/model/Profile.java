/*
 * Represents a user profile held by the app and keeps it in sync with a remote web service. A
 * profile is built from a server JSON object, from a Parcel, or empty and then filled in through
 * setters. It is saved, updated, closed, force-closed and deleted through HTTP requests. Each
 * request kind has its own HTTPConnector with this object as listener, and replies come back
 * through onDataFetched or onFailure. Those callbacks pick the request by comparing connector
 * identity, update state, and report to the one registered ProfileListener. Profile and
 * ProfileSession also write themselves to Parcels with matching field-by-field read and write
 * orders.
 */
package com.selnozo.nickelodeon.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.library.Identifier;
import com.selnozo.nickelodeon.MNJApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;

public class Profile implements HTTPConnectorListener, Parcelable {

    /**
     * Callbacks raised only from onDataFetched and onFailure, once per finished request; each call
     * is skipped when no listener is set.
     */
    public interface ProfileListener {
        void onProfileSaved();
        void onProfileSaveFailed();
        void onProfileUpdated();
        void onProfileClosed();
        void onProfileForceClosed();
        void onProfileDeleted();
    }

    public enum ProfileGender {
        FEMALE,
        MALE
    }

    private String mProfileIdentifier;
    private String mProfileName;
    private Date mProfileBirthdate;
    private ProfileGender mProfileGender;
    /**
     * Session length in seconds; xmlConfigurationRepresentation truncates it to whole seconds and
     * leaves the configuration block out unless it is above zero.
     */
    private float mProfileSessionDuration;
    private ProfileSession mProfileSession;
    private ProfileSession.SessionStatus mProfileSessionStatus;
    /**
     * Device that holds the profile's session, as sent by the server; isAvailable compares it with
     * this device's Identifier.getId().
     */
    private String mProfileDeviceId;
    /**
     * Starts at -1 when no stereotype is set, and that value is still sent as "-1" in the XML.
     */
    private int mProfileProgramStereotype;
    /**
     * Each key becomes an XML element name inside the preferences block, with its value as
     * content.
     */
    private Map<String, String> mProfileProgramDetailed;
    private Date mProfilePreviousSessionEndTime;

    private ProfileListener mProfileListener;

    /**
     * One connector per request kind, so onDataFetched and onFailure can tell which request
     * finished by comparing references.
     */
    private HTTPConnector mProfileSaveInterface;
    private HTTPConnector mProfileDeleteInterface;
    private HTTPConnector mProfileCloseInterface;
    private HTTPConnector mProfileForceCloseInterface;
    private HTTPConnector mProfileForceCloseAndDeleteInterface;
    private HTTPConnector mProfileUpdateInterface;

    public Profile() {
        mProfileSaveInterface = new HTTPConnector(this);
        mProfileDeleteInterface = new HTTPConnector(this);
        mProfileCloseInterface = new HTTPConnector(this);
        mProfileForceCloseInterface = new HTTPConnector(this);
        mProfileForceCloseAndDeleteInterface = new HTTPConnector(this);
        mProfileUpdateInterface = new HTTPConnector(this);

        mProfileGender = ProfileGender.MALE;
        mProfileProgramStereotype = -1;
        mProfileSessionStatus = ProfileSession.SessionStatus.NONE;
    }

    /**
     * Reads the fields in order with getString/getInt, which throw JSONException when a key is
     * missing; that single catch stops parsing there, so later fields keep the defaults set by
     * this(). A birthdate that does not parse stays null.
     */
    public Profile(JSONObject dictionary){
        this();
        try {
            mProfileIdentifier = dictionary.getString("id_profile");
            mProfileName = dictionary.getString("firstname");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                mProfileBirthdate = sdf.parse(dictionary.getString("birthdate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Any gender value other than exactly "M", including lower-case "m", gives FEMALE.
            if (dictionary.getString("gender").equals("M")) {
                mProfileGender = ProfileGender.MALE;
            }
            else{
                mProfileGender = ProfileGender.FEMALE;
            }
            mProfileSessionStatus = ProfileSession.parseSessionStatus(dictionary.getString("session_status"));
            // optString returns an empty string rather than throwing when id_device is absent, so
            // a missing device id does not stop parsing.
            mProfileDeviceId = dictionary.optString("id_device");
            mProfileProgramStereotype = dictionary.getInt("id_stereotype");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The server's end time is read as UTC, so the Date is correct whatever the device
            // time zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                if (dictionary.getString("previous_session_end_time") != null && !dictionary.getString("previous_session_end_time").isEmpty()) {
                    mProfilePreviousSessionEndTime = format.parse(dictionary.getString("previous_session_end_time"));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getProfileIdentifier() {
        return mProfileIdentifier;
    }

    public String getProfileName() {
        return mProfileName;
    }

    public void setProfileName(String mProfileName) {
        this.mProfileName = mProfileName;
    }

    public Date getProfileBirthdate() {
        return mProfileBirthdate;
    }

    public void setProfileBirthdate(Date mProfileBirthdate) {
        this.mProfileBirthdate = mProfileBirthdate;
    }

    /**
     * Derives a birthdate from an age by moving today back that many years and keeping today's
     * month and day. For an age of 7 the date is today seven years earlier, and getAge then
     * returns 7.
     */
    public void setProfileBirthdate(int mProfileAge) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        date.set(Calendar.YEAR, date.get(Calendar.YEAR) - mProfileAge);
        mProfileBirthdate = date.getTime();
    }

    public ProfileGender getProfileGender() {
        return mProfileGender;
    }

    public void setProfileGender(ProfileGender mProfileGender) {
        this.mProfileGender = mProfileGender;
    }

    public float getProfileSessionDuration() {
        return mProfileSessionDuration;
    }

    public void setProfileSessionDuration(float mProfileSessionDuration) {
        this.mProfileSessionDuration = mProfileSessionDuration;
    }

    public ProfileSession getProfileSession() {
        return mProfileSession;
    }

    public void setProfileSession(ProfileSession mProfileSession) {
        this.mProfileSession = mProfileSession;
    }

    public ProfileSession.SessionStatus getProfileSessionStatus(){
        return mProfileSessionStatus;
    }

    public int getProfileProgramStereotype() {
        return mProfileProgramStereotype;
    }

    public void setProfileProgramStereotype(int mProfileProgramStereotype) {
        this.mProfileProgramStereotype = mProfileProgramStereotype;
    }

    public Map<String, String> getProfileProgramDetailed() {
        return mProfileProgramDetailed;
    }

    public void setProfileProgramDetailed(
            Map<String, String> mProfileProgramDetailed) {
        this.mProfileProgramDetailed = mProfileProgramDetailed;
    }

    public Date getProfilePreviousSessionEndTime() {
        return mProfilePreviousSessionEndTime;
    }

    public void setProfileListener(ProfileListener mProfileListener) {
        this.mProfileListener = mProfileListener;
    }

    /**
     * Creates the profile under the current user's account. The form body is built by
     * xmlRepresentation, and the new profile id comes back in onDataFetched.
     */
    public void saveProfile(){
        List<NameValuePair> headers = new LinkedList<NameValuePair>();
        headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
        headers.add(new BasicNameValuePair("Accept", "application/json"));

        mProfileSaveInterface.postObjectAtUrl(
                String.format("%s/accounts/%s/profiles",MNJApplication.webServiceUrl(), MNJApplication.getUser_2().getUserId()),
                headers,
                null,
                xmlRepresentation());
    }

    /**
     * Ends the profile's session. The pulse is stopped and onProfileClosed is raised when the
     * request succeeds and also when it fails.
     */
    public void closeProfile(){
        List<NameValuePair> headers = new LinkedList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        mProfileCloseInterface.postObjectAtUrl(
                String.format("%s/session/%s/close", MNJApplication.webServiceUrl(), mProfileIdentifier),
                headers,
                null);
    }

    public void forceCloseProfile(){
        forceClose(mProfileForceCloseInterface);
    }

    /**
     * Deleting takes two requests: the session is force-closed first, and only when that succeeds
     * does onDataFetched call delete() to remove the profile, which then raises onProfileDeleted.
     */
    public void deleteProfile(){
        forceClose(mProfileForceCloseAndDeleteInterface);
    }

    /**
     * The request is sent as a POST, and the X-HTTP-METHOD-OVERRIDE header tells the server to
     * handle it as a PUT on the profile resource.
     */
    public void updateProfile(){
        List<NameValuePair> headers = new LinkedList<NameValuePair>();
        headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("X-HTTP-METHOD-OVERRIDE", "PUT"));

        mProfileUpdateInterface.postObjectAtUrl(
                String.format("%s/profiles/%s", MNJApplication.webServiceUrl(), mProfileIdentifier),
                headers,
                null,
                xmlRepresentation());
    }

    /**
     * Counts whole years between the birthdate and now, taking one off when this year's birthday
     * has not come yet. A null birthdate makes Calendar.setTime throw, and a future one throws
     * explicitly; both end in the catch and give -1.
     */
    public int getAge() {
        int age = -1;
        try {
            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(mProfileBirthdate);
            if (dob.after(now)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }
            int year1 = now.get(Calendar.YEAR);
            int year2 = dob.get(Calendar.YEAR);
            age = year1 - year2;
            int month1 = now.get(Calendar.MONTH);
            int month2 = dob.get(Calendar.MONTH);
            // For example, with a birthday in month 5 when the current month is 3, the year
            // difference is reduced by one. In the same month, the day decides instead.
            if (month2 > month1) {
                age--;
            } else if (month1 == month2) {
                int day1 = now.get(Calendar.DAY_OF_MONTH);
                int day2 = dob.get(Calendar.DAY_OF_MONTH);
                if (day2 > day1) {
                    age--;
                }
            }
        }
        catch(Exception e1){
            // missing or future birthdate
            age = -1;
        }
        return age;
    }

    /**
     * A profile can be picked when it has no session or a paused one, or when its session belongs
     * to this device. OPEN or UNKNOWN on another device gives false.
     */
    public boolean isAvailable(){
        boolean deviceId = false;
        if(mProfileDeviceId!=null){
            deviceId = mProfileDeviceId.equals(Identifier.getId());
        }
        return (mProfileSessionStatus == ProfileSession.SessionStatus.NONE) || (mProfileSessionStatus == ProfileSession.SessionStatus.PAUSED) || deviceId;
    }

    @Override
    public void onDataFetched(HTTPConnector httpConnector, byte[] dataFetched,
            HttpResponse response, byte[] objectSaved) {
        DebugLog.d("ender", "Profile HTTPConnector onDataFetched");

        // Save reply: the JSON field "profile" holds the server-assigned identifier, which later
        // close, update and delete URLs use.
        if(httpConnector == this.mProfileSaveInterface){
            String postResult = new String(dataFetched);
            try {
                JSONObject jsonDictionary = new JSONObject(postResult);
                // getString throws JSONException when "profile" is missing, so such a reply goes
                // to the catch and raises onProfileSaveFailed.
                if(jsonDictionary.getString("profile") != null){
                    mProfileIdentifier = jsonDictionary.getString("profile");
                    if(mProfileListener != null){
                        mProfileListener.onProfileSaved();
                    }
                }
                else if(mProfileListener != null){
                    mProfileListener.onProfileSaveFailed();
                }
            } catch (JSONException e) {
                if(mProfileListener != null){
                    mProfileListener.onProfileSaveFailed();
                }
                e.printStackTrace();
            }
        }
        else if(httpConnector == this.mProfileUpdateInterface){
            if(mProfileListener != null){
                mProfileListener.onProfileUpdated();
            }
        }
        else if(httpConnector == this.mProfileDeleteInterface){
            if(mProfileListener != null){
                mProfileListener.onProfileDeleted();
            }
        }
        else if(httpConnector == this.mProfileForceCloseInterface){
            // Once the server confirms the force close, the local status goes back to NONE, so
            // isAvailable returns true again.
            mProfileSessionStatus = ProfileSession.SessionStatus.NONE;
            MNJApplication.getPulse().stopPulse();
            if(mProfileListener != null){
                mProfileListener.onProfileForceClosed();
            }
        }
        else if(httpConnector == this.mProfileForceCloseAndDeleteInterface){
            MNJApplication.getPulse().stopPulse();
            // Second step of deleteProfile: with the session gone, the profile itself is removed,
            // and its reply arrives in the mProfileDeleteInterface branch.
            delete();
        }
        else if(httpConnector == this.mProfileCloseInterface){
            MNJApplication.getPulse().stopPulse();
            if(mProfileListener != null){
                mProfileListener.onProfileClosed();
            }
        }
    }


    /**
     * Every failure ends with onProfileSaveFailed, whatever the request. A failed close raises
     * onProfileClosed first, so that listener gets two calls.
     */
    @Override
    public void onFailure(HTTPConnector httpConnector) {
        DebugLog.d("ender", "Profile HTTPConnector onFailure");

        if(httpConnector == this.mProfileCloseInterface){
            MNJApplication.getPulse().stopPulse();
            if(mProfileListener != null){
                mProfileListener.onProfileClosed();
            }
        }
        if(mProfileListener != null){
            mProfileListener.onProfileSaveFailed();
        }
    }

    /**
     * Shared by forceCloseProfile and deleteProfile. The connector passed in decides which
     * onDataFetched branch handles the reply.
     */
    private void forceClose(HTTPConnector httpConnector){
        List<NameValuePair> headers = new LinkedList<NameValuePair>();
        headers.add(new BasicNameValuePair("X-HTTP-METHOD-OVERRIDE", "DELETE"));
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        httpConnector.postObjectAtUrl(
                String.format("%s/session/%s", MNJApplication.webServiceUrl(), mProfileIdentifier),
                headers,
                null);
    }

    /**
     * Unlike forceClose, this targets the profile resource rather than its session.
     */
    private void delete(){
        List<NameValuePair> headers = new LinkedList<NameValuePair>();
        headers.add(new BasicNameValuePair("X-HTTP-METHOD-OVERRIDE", "DELETE"));
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        mProfileDeleteInterface.postObjectAtUrl(
                String.format("%s/profiles/%s", MNJApplication.webServiceUrl(), mProfileIdentifier),
                headers,
                null);
    }

    /**
     * Builds the form body as "xmldata=" followed by the URL-encoded XML of the identity,
     * configuration and preference blocks, in that order. Only the XML part is encoded, so the "="
     * stays a literal separator.
     */
    private String xmlRepresentation() {
        String result = "xmldata=";
        String xmldata = "<profile>";
        xmldata += xmlIdentityRepresentation();
        xmldata += xmlConfigurationRepresentation();
        xmldata += xmlPreferenceRepresentation();
        xmldata += "</profile>";
        DebugLog.d("ender", "xmldata = " + xmldata);
        try {
            // UTF-8 is always supported by Java, so the catch is not expected to run; if it did,
            // the XML would be sent unencoded.
            xmldata = URLEncoder.encode(xmldata, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result += xmldata;
        return result;
    }

    private String xmlIdentityRepresentation() {
        String identityXml = "<identity>";
        identityXml += StringXMLBuilder.xmlRepresentation("id_profile", mProfileIdentifier);
        identityXml += StringXMLBuilder.xmlRepresentation("firstname", mProfileName);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        identityXml += StringXMLBuilder.xmlRepresentation("birthdate", mProfileBirthdate != null ? sdf.format(mProfileBirthdate) : null);
        identityXml += StringXMLBuilder.xmlRepresentation("gender",(mProfileGender == ProfileGender.FEMALE)?"F":"M");
        identityXml += StringXMLBuilder.xmlRepresentation("id_stereotype", Integer.toString(mProfileProgramStereotype));
        // Sends the current device's id, not mProfileDeviceId, so the profile is tied to whichever
        // device saves or updates it.
        identityXml += StringXMLBuilder.xmlRepresentation("id_device", Identifier.getId());
        identityXml += "</identity>";
        return identityXml;
    }

    /**
     * Returns an empty string when the duration is zero or negative, so the server gets no
     * configuration block.
     */
    private String xmlConfigurationRepresentation() {
        String result = "";
        if(mProfileSessionDuration > 0){
            String configurationXml = "<configuration>";
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Seconds become a time of day from the epoch in UTC. For example, 5400 seconds is
            // 5,400,000 ms, which formats as "01:30:00".
            Date secDate = new Date(((long)mProfileSessionDuration)*1000);
            configurationXml += StringXMLBuilder.xmlRepresentation("sessionTime", sdf.format(secDate));
            configurationXml += "</configuration>";
            result = configurationXml;
        }
        return result;
    }

    private String xmlPreferenceRepresentation() {
        String result = "";
        // A null map leaves out the block; an empty map gives an empty preferences element.
        // Element order follows the map's own iteration order.
        if(mProfileProgramDetailed != null){
            String preferencesXml = "<preferences>";
            for (String key : mProfileProgramDetailed.keySet())
            {
                preferencesXml += StringXMLBuilder.xmlRepresentation(key, mProfileProgramDetailed.get(key));
            }
            preferencesXml += "</preferences>";
            result = preferencesXml;
        }
        return result;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be made
     * to the other, or every later field is misread.
     */
    private Profile(Parcel in){
        this();

        mProfileIdentifier = in.readString();
        mProfileName = in.readString();
        long date = in.readLong();
        // A stored 0 stands for a null birthdate, matching writeToParcel.
        if(date != 0){
            mProfileBirthdate = new Date(date);
        }
        // Enums travel as ordinals, so reordering ProfileGender or SessionStatus makes values from
        // older parcels decode to the wrong constant.
        mProfileGender = ProfileGender.values()[in.readInt()];
        mProfileSessionStatus = ProfileSession.SessionStatus.values()[in.readInt()];
        mProfileDeviceId = in.readString();
        mProfileProgramStereotype = in.readInt();
        // readMap always returns a map, so a null map before parceling comes back as an empty one.
        mProfileProgramDetailed = Profile.readMap(in);
        mProfileSessionDuration = in.readFloat();
        mProfileSession = in.readParcelable(ProfileSession.class.getClassLoader());
        long endTime = in.readLong();
        if(endTime!=0){
            mProfilePreviousSessionEndTime = new Date(endTime);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout. Null dates are written as 0, and the map is always
     * written as a key array followed by a bundle.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProfileIdentifier);
        dest.writeString(mProfileName);
        dest.writeLong(mProfileBirthdate!=null?mProfileBirthdate.getTime():0);
        dest.writeInt(mProfileGender.ordinal());
        dest.writeInt(mProfileSessionStatus.ordinal());
        dest.writeString(mProfileDeviceId);
        dest.writeInt(mProfileProgramStereotype);
        Profile.writeMap(mProfileProgramDetailed, dest);
        dest.writeFloat(mProfileSessionDuration);
        dest.writeParcelable(mProfileSession, 0);
        dest.writeLong(mProfilePreviousSessionEndTime!=null?mProfilePreviousSessionEndTime.getTime():0);
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * Keys come from a string array and values from a bundle keyed by them, matching writeMap; a
     * null parcel gives an empty map.
     */
    public static Map<String, String> readMap(Parcel parcel) {
        Map<String, String> map = new HashMap<String, String>();
        if (parcel != null) {
            String[] keys = parcel.createStringArray();
            Bundle b = parcel.readBundle();
            for (String key : keys) {
                map.put(key, b.getString(key));
            }
        }
        return map;
    }
    /**
     * Keys and values are written as two matching parts, a string array and a Bundle, which
     * readMap joins back together.
     */
    public static void writeMap(Map<String, String> map, Parcel dest) {
        if (map != null && map.size() > 0) {
            Set<String> keySet = map.keySet();
            Bundle b = new Bundle();
            for (String key : keySet) {
                b.putString(key, map.get(key));
            }
            String[] keys = keySet.toArray(new String[keySet.size()]);
            dest.writeStringArray(keys);
            dest.writeBundle(b);
        } else {
            // Same number of writes so that we know
            // how many to read when unwriting.
            dest.writeStringArray(new String[0]);
            dest.writeBundle(Bundle.EMPTY);
        }
    }
}
