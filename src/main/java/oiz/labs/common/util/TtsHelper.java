/*
 * Rewrites French elided words in a text into the spellings a speech engine should read, then cuts
 * the text into pieces at each "silence" marker. MOTS and PHONETICS are parallel lists: the word
 * at an index is replaced by the entry at the same index, so both must keep the same length and
 * order. The pieces returned by formatForSpeak include tag strings such as TAG_200, which
 * isSilence recognises and getSilenceDuration turns into a pause length in milliseconds.
 */
package oiz.labs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TtsHelper {

	/**
	 * Each entry is matched exactly as written, case and trailing punctuation included, so
	 * "m'arrêter" and "m'arrêter." are separate entries.
	 */
	private static final List<String> MOTS = Arrays.asList("s'arrêter", "m'interdisent", "m'autorisent",
			"s'insérer", "m'arrêter.", "m'annonce", "n'arrive.", "n'a", "j'attends", "m'engage", "s'étend",
			"J'utilise", "m'engager", "n'y", "m'interdit", "j'ai", "J'entre", "j'aurais", "s'applique,",
			"m'assurer", "n'est", "m'autorise", "J'emprunte", "s'est", "J'accélère", "m'engager.", "m'oblige",
			"s'applique.", "J'allume", "m'éblouit", "s'applique", "j'adapte", "s'engager", "s'assurer",
			"m'insérer", "n'arrive,", "j'entre", "s'allumer", "s'il", "C'est", "s'effectue", "n'interdit",
			"s'arrêter.", "s'apprête", "m'indiquent", "j'emprunte", "m'indique", "m'arrête.", "m'apprêter",
			"j'accélère", "J'encours", "s'effectuer", "m'informe", "m'impose", "m'empêche", "j'arrive", "J'ai",
			"m'arrête", "j'encours", "n'importe", "M'arrêter", "qu'aucun", "J'arrive", "s'agit", "s'étendent",
			"J'approche", "qu'il", "J'adapte", "qu'une", "s'appliquent", "n'arrive", "s'effectuent", "J'attends",
			"m'écarte", "n'ai", "m'arrêter", "J'accèlère", "c'est-à-dire", "qu'en", "m'obligerait", "qu'un", "qu'ils",
			"m'arrêter,", "c'est", "j'arrime", "qu'à", "s'effectuera", "m'empêcher", "j'allume", "j'éblouis",
			"j'aborde", "sens");

	private static final List<String> PHONETICS = Arrays.asList("sarrêté", "minterdise", "mautorise", "sinséré",
			"marrêté.", "mannonce", "narrive.", "na", "jattan", "mengage", "sétan", "Jutilise", "mengagé", "ni",
			"minterdi", "G", "Jentre", "jaurè", "sapplique,", "massuré", "nè", "mautorise", "Jemprunte", "sè",
			"Jaccélère", "mengagé.", "moblige", "sapplique.", "Jallume", "mébloui", "sapplique", "jadapte", "sengagé",
			"sassuré", "minséré", "narrive,", "jentre", "sallumé", "sil", "Sè", "seffectue", "ninterdi", "sarrêté.",
			"saprète", "maindique", "jemprunte", "maindique", "marrète.", "mapprèté", "jaccélère", "Jencour",
			"seffectué", "minforme", "mimpose", "mempèche", "jarrive", "G", "marrète", "jencour", "nimporte",
			"Marrêté", "coquin", "Jarrive", "sagi", "étende", "Japproche", "kil", "Jadapte", "kune", "sapplique",
			"narrive", "seffectue", "Jattan", "mécarte", "nè", "marrêté", "Jaccèlère", "sè ta dire", "quand",
			"mobligerè", "quin", "kil", "marrêté,", "sè", "jarrime", "ka", "seffectuera", "mempèché", "jallume",
			"jébloui", "jaborde", "sence");

	/**
	 * Built on the first formatForSpeak call and reused after that; it holds MOTS in reverse
	 * natural order.
	 */
	private static List<String> MOTS_SORTED = null;

	private static final int SILENCE_DURATION_MS = 100;
	public static final String SILENCE_TAG = "silence";
	public static final String SILENCE_TAG_100 = "silence_100_silence";
	public static final String SILENCE_TAG_200 = "silence_200_silence";
	public static final String SILENCE_TAG_300 = "silence_300_silence";
	public static final String SILENCE_TAG_400 = "silence_400_silence";
	public static final String SILENCE_TAG_500 = "silence_500_silence";
	public static final String SILENCE_TAG_600= "silence_600_silence";
	
	public static final String TAG_100 = "_100_";
	public static final String TAG_200 = "_200_";
	public static final String TAG_300 = "_300_";
	public static final String TAG_400 = "_400_";
	public static final String TAG_500 = "_500_";
	public static final String TAG_600 = "_600_";

	public static String[] formatForSpeak(String textToRead) {

		if (MOTS_SORTED == null) {
			MOTS_SORTED = new ArrayList<String>(MOTS);
			Collections.sort(MOTS_SORTED);
			// After reversing, any entry that extends another, such as "s'arrêter." and
			// "s'arrêter", comes first, so the longer form is replaced before the shorter one can
			// match inside it.
			Collections.reverse(MOTS_SORTED);
		}
		
		int index = 0;
		for (String mot : MOTS_SORTED) {
			// indexOf maps the sorted word back to its first position in MOTS, which is also its
			// PHONETICS position.
			index = MOTS.indexOf(mot);
			// Only one form is used per word: the word between spaces, else followed by a space
			// (as at the start of the text), else preceded by a space (as at the end); replace
			// then swaps every occurrence of that form.
			if (textToRead.contains(" " + MOTS.get(index) + " ")) {
				textToRead = textToRead.replace(" " + MOTS.get(index) + " ", " " + PHONETICS.get(index) + " ");
			}
			else if (textToRead.contains(MOTS.get(index) + " ")) {
				textToRead = textToRead.replace(MOTS.get(index) + " ", PHONETICS.get(index) + " ");
			}
			else if (textToRead.contains(" " + MOTS.get(index))) {
				textToRead = textToRead.replace(" " + MOTS.get(index), " " + PHONETICS.get(index));
			}
		}
		
		// Splitting on the bare tag leaves the duration tag between the pieces, so "A
		// silence_200_silence B" gives "A ", "_200_" and " B".
		return textToRead.split(SILENCE_TAG);
	}

	public static boolean isSilence(String utteranceId) {
		return TAG_100.equals(utteranceId) || TAG_200.equals(utteranceId) || TAG_300.equals(utteranceId)
				|| TAG_400.equals(utteranceId) || TAG_500.equals(utteranceId) || TAG_600.equals(utteranceId);
	}

	/**
	 * Gives 100 ms per step, so TAG_300 gives 300; any other id, null included, gives 0.
	 */
	public static int getSilenceDuration(String utteranceId) {
		if (TAG_100.equals(utteranceId)) {
			return 1 * SILENCE_DURATION_MS;
		}
		else if (TAG_200.equals(utteranceId)) {
			return 2 * SILENCE_DURATION_MS;
		}
		else if (TAG_300.equals(utteranceId)) {
			return 3 * SILENCE_DURATION_MS;
		}
		else if (TAG_400.equals(utteranceId)) {
			return 4 * SILENCE_DURATION_MS;
		}
		else if (TAG_500.equals(utteranceId)) {
			return 5 * SILENCE_DURATION_MS;
		}
		else if (TAG_600.equals(utteranceId)) {
			return 6 * SILENCE_DURATION_MS;
		}
		return 0;
	}

}
