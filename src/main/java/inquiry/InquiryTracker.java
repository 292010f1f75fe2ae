package inquiry;

import android.content.Context;

import com.talderix.firebase.CrashlyticsLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The app's recent notable events (prizes granted, roulette spins...), kept in memory for an
 * inquiry to tell what happened lately. Only the newest MAX_EVENTS are kept.
 */
public final class InquiryTracker {

    private static final int MAX_EVENTS = 50;
    private static volatile InquiryTracker instance;

    private final Deque<String> events = new ArrayDeque<>();

    private InquiryTracker() {
    }

    public static InquiryTracker get(Context context) {
        // The volatile field is read once into a local, so the fast path costs a single volatile
        // read.
        InquiryTracker result = instance;
        if (result == null) {
            synchronized (InquiryTracker.class) {
                // Checked again under the lock, so two racing first calls still create only one
                // instance.
                if (instance == null) instance = new InquiryTracker();
                result = instance;
            }
        }
        return result;
    }

    public synchronized void record(String event) {
        // Evicts the oldest entry first; the 51st record pushes out the first, keeping at most
        // MAX_EVENTS.
        if (events.size() >= MAX_EVENTS) events.removeFirst();
        events.addLast(System.currentTimeMillis() + " " + event);
        CrashlyticsLogger.logVerbose("Inquiry", event);
    }
}
