package app.screens;

import com.talderix.FirebaseLog;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.App;

import build.BuildFlags;
import sharedpref.PrefStore;

/** User Review Enum */
@SuppressWarnings("SameParameterValue")
public enum ReviewChoice {
	NOT_YET("notYet"),
	ACCEPT("accept"),
	DECLINE( "decline" );

	private final String label;

	ReviewChoice(String name){
		label = name;
	}

	/**
	 * Only wipes stored review state when AppFlags.debugMode is set; in other builds this is a
	 * no-op.
	 */
	static public void clearPrefs(){
		if (BuildFlags.isDebug) {
			ReviewPrefs.getInstance().clear();
		}
	}

	/**
	 * Reverse lookup by stored label; any unknown or stale label falls back to NOT_YET, so a
	 * corrupt preference never throws and reads as "not asked yet".
	 */
	static private ReviewChoice fromLabel(String labelToSearchBy) {
		ReviewChoice[] enumConstants = ReviewChoice.values();

		for (ReviewChoice enumConstant : enumConstants) {
			if (enumConstant.label.equals(labelToSearchBy)) {
				return enumConstant;
			}
		}
		return NOT_YET;
	}

	// ==============================> STORED PREFERENCES ===========================================

	/** Stored review timestamp
	 * @return timestamp of the last interaction with the dialog
	 */
	static public long getReviewTimestamp(){
		return ReviewPrefs.getInstance().loadLong( "RevB",0L );
	}

	/** Setter for timestamp */
	static public void setReviewTimestamp( long label ){
		ReviewPrefs.getInstance().saveLong( "RevB",label );
	}

	/** Load user choice from preferences.
	 *  @return Returns enum ReviewChoice */
	static public ReviewChoice getReviewChoice(){
		return fromLabel(loadReviewLabel() );
	}

	/** Save the user choice */
	static public void saveReviewChoice(ReviewChoice choice){
		saveReviewLabel( choice.label );
		CrashlyticsLogger.recordThrowableOnly(new FirebaseLog( "Review Prefs saved: " + choice.label ) );
	}

	/** Load stored user choice label from preferences shared settings */
	static private String loadReviewLabel(){
		// Default is NOT_YET's label, so a fresh install with nothing stored decodes to NOT_YET.
		return ReviewPrefs.getInstance().loadString( "RevA", NOT_YET.label );
	}

	/** Save user reviewLabel to preference settings */
	static public void saveReviewLabel(String point){
		// Public and unchecked: any string may be saved here, and fromLabel maps values it does
		// not know to NOT_YET.
		ReviewPrefs.getInstance().saveString( "RevA", point );
	}

	/**
	 * Compares by label, not identity; the three labels differ, so this behaves like ==.
	 */
	public boolean matches( ReviewChoice toCheck ){
		return label.equals( toCheck.label );
	}

	/** Output label.
	 * @return enum label String representation */
	@Override
	public String toString(){
		return label;
	}

	public static class ReviewPrefs extends PrefStore{
		public static ReviewPrefs getInstance(){
			return Holder.getInstance();
		}

		private ReviewPrefs(){
			super(App.getInstanceOrThrow(), "reviewSetting");
		}

		/**
		 * The instance is created only when getInstance is first called, which needs
		 * App.getInstanceOrThrow to succeed at that moment.
		 */
		private static abstract class Holder {
			private static final ReviewPrefs instance = new ReviewPrefs();

			static ReviewPrefs getInstance(){
				return instance;
			}
		}
	}

}
