/*
 * Builds a multi-line text describing the device's telephony and network state for crash reports.
 * getDebugString passes one StringBuilder through each section in turn, and each section starts a
 * new line with its label. Every section except the IP one catches exceptions and appends the
 * message instead, so one failure does not stop the rest. The CDMA flag from setNetworkTechType
 * feeds getCarrier, so it must run first.
 */
package com.galvezo.shared.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvezo.legacy.library.application.ApplicationBase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class CrashReportHelper {



    public static String getDebugString() {
        StringBuilder builder = new StringBuilder();
        setUserCountry(builder);
        // Must come before getCarrier, which appends its CDMA warning from this result.
        boolean isCMDA = setNetworkTechType(builder);
        getCarrier(builder, isCMDA);
        setConnectivityDetails(builder);
        setIp(builder);
        getDns(builder);
        // The first section starts with a line break, so the text begins with an empty line.
        return builder.toString();
    }

    public static void getDns(StringBuilder builder) {
        builder.append("\n");
        builder.append("DNS: ");
        try {
            // SystemProperties is looked up by reflection, and its static get(String) is invoked
            // with a null receiver.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class);
            ArrayList<String> servers = new ArrayList<String>();
            for (String name : new String[] { "net.dns1", "net.dns2", "net.dns3", "net.dns4", }) {
                String value = (String) method.invoke(null, name);
                // Empty values and repeats are skipped. Each kept server is followed by " : ", so
                // the list ends with a trailing separator.
                if (value != null && !"".equals(value) && !servers.contains(value)) {
                    servers.add(value);
                    builder.append(value);
                    builder.append(" : ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message follows any servers already written.
            builder.append(e.getMessage());
        }
    }

    public static void setIp(StringBuilder builder) {
        builder.append("\n");
        builder.append("IP: ");
        // There is no catch here, so anything thrown by getIPAddress leaves getDebugString.
        builder.append(ConnectivityQuerys.getIPAddress());
    }

    public static void setConnectivityDetails(StringBuilder builder) {
        builder.append("\n");
        builder.append("ConnectivityDetails: ");
        try {
            // Mobile and Wi-Fi are checked separately: both true prints "MOBILEWIFI", and neither
            // leaves nothing before " / FAST: ".
            if (ConnectivityQuerys.isConnected(ApplicationBase.getAppContext())) {
                if (ConnectivityQuerys.isConnectedMobile(ApplicationBase.getAppContext())) {
                    builder.append("MOBILE");
                }

                if (ConnectivityQuerys.isConnectedWifi(ApplicationBase.getAppContext())) {
                    builder.append("WIFI");
                }

                builder.append(" / FAST: ");
                builder.append(ConnectivityQuerys.isConnectedFast(ApplicationBase.getAppContext()));
            }
            else {
                builder.append("not connected!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            builder.append(e.getMessage());
        }
    }

    public static void getCarrier(StringBuilder builder, boolean isCMDA) {
        builder.append("\n");
        builder.append("Carrier: ");
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ApplicationBase.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperatorName = telephonyManager.getNetworkOperatorName();
            if (networkOperatorName == null || networkOperatorName.length() == 0) {
                builder.append("<none>");
            }
            else {
                builder.append(networkOperatorName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            builder.append(e.getMessage());
        }

        // The suffix is added even after an exception message.
        if (isCMDA) {
            builder.append(" (CDMA so may be wrong)");
        }
    }

    public static void setUserCountry(StringBuilder builder) {
        builder.append("\n");
        builder.append("Country: ");
        try {
            final TelephonyManager tm = (TelephonyManager)ApplicationBase.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // The SIM code is used only when it has exactly two characters, and it is appended as
            // returned. The network code, by contrast, is lowercased.
            if (simCountry != null && simCountry.length() == 2) { // SIM country
                builder.append(simCountry);
                builder.append("\n");
                builder.append("CountrySrc: SIM");
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    builder.append(networkCountry.toLowerCase(Locale.US));
                    builder.append("\n");
                    builder.append("CountrySrc: Network");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            builder.append(e.getMessage());
        }

    }

    public static boolean setNetworkTechType(StringBuilder builder) {
        boolean isCMDA = false;
        builder.append("\n");
        builder.append("NetworkType: ");

        try {
            TelephonyManager tm = (TelephonyManager)ApplicationBase.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Other phone types print their number, for example other(0).
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    builder.append("GSM");
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    builder.append("CDMA");
                    isCMDA = true;
                    break;
                default:
                    builder.append("other(" + tm.getPhoneType() + ")");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            builder.append(e.getMessage());
        }
        // Stays false when the lookup throws.
        return isCMDA;
    }
}
