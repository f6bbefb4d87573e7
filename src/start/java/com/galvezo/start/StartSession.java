/*
 * Starts StandInServer, launches the app through Phone, then reads commands from standard input,
 * hands each to a Phone method and prints the screen after each one. main runs the class through
 * JUnitCore so that RobolectricTestRunner builds the Android environment and applies @Config
 * before run starts. The loop ends when input runs out, on quit, or when no activity is current.
 */
package com.galvezo.start;

import com.galvezo.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: the stand-in server on 127.0.0.1, then the app under Robolectric from its launcher
 * activity, driven by typed commands (see README). Not a test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a common phone's screen
public class StartSession {

    /**
     * Printed once at start and again for any unknown command word.
     */
    private static final String HELP = "commands: tap <id name|text|link text|notification>, type <id name|hint> <text>, back, "
            + "menu <id name|title|home>, scroll [id name], push <message> <payload JSON>, wait [seconds], screen, quit";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartSession.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit code 0 only if run finished without failure, else 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Phone phone = new Phone(System.out);
        phone.launch();
        System.out.print(phone.screen());
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // Splits into the command word and the remainder: "type search red lions" gives "type"
            // and "search red lions", and an empty line gives "", which the "" case accepts.
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "tap": phone.tap(rest); break;
                    case "type":
                        // First word is the target and the rest is the text: "search red lions"
                        // gives "search" and "red lions".
                        String[] parts = rest.split("\\s+", 2);
                        phone.type(parts[0], parts.length > 1 ? parts[1] : "");
                        break;
                    case "back": phone.back(); break;
                    case "menu": phone.menu(rest); break;
                    case "scroll": phone.scroll(rest); break;
                    case "push":
                        // The message is everything before the first '{': "goal {a:1}" gives index
                        // 5, message "goal", payload "{a:1}"; with no '{' the payload is empty.
                        int json = rest.indexOf('{') < 0 ? rest.length() : rest.indexOf('{');
                        phone.push(rest.substring(0, json).trim(), rest.substring(json));
                        break;
                    // Seconds to milliseconds: "1.5" gives 1500, empty gives 2000; a non-number
                    // throws NumberFormatException, caught below.
                    case "wait": phone.settle(rest.isEmpty() ? 2000 : (long) (Double.parseDouble(rest) * 1000)); break;
                    case "screen": case "": break;
                    case "quit": return;
                    // continue skips reprinting the screen.
                    default: System.out.println(HELP); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print(phone.screen());
            // Backing out of the last activity leaves none current, which ends the session.
            if (phone.current() == null) {
                return;
            }
        }
    }
}
