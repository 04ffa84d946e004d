/*
 * A base activity that sets up a French text-to-speech engine and speaks a text chosen by the
 * subclass. onCreate asks the system to check its speech data. onActivityResult, for request code
 * 1, creates the engine if the check passes and otherwise opens the data installer. onInit then
 * selects the French locale and speaks the current text. Speech happens only after the engine
 * exists and setWithAudio(true) has been called. setTextToSpeak replaces whatever is playing with
 * the new text, and onDestroy stops and shuts down the engine.
 */
package oiz.labs.common.util;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class ATextToSpeechActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private TextToSpeech mTts;
    private boolean withAudio;

    private String textToSpeak = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent checkIntent;
        if (IntentHelper.isIntentAvailable(this, TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)) {
            checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // The request code 1 is the value onActivityResult matches to recognise this check.
            startActivityForResult(checkIntent, 1);
        } else {
            Toast.makeText(this, "Votre système n'est pas compatible avec la synthèse vocale.\nLa voix ne sera pas disponible.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // The activity passes itself as the OnInitListener, so onInit runs once the engine
                // is ready.
                mTts = new TextToSpeech(this, this);
            } else if (IntentHelper.isIntentAvailable(this, TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)) {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Only LANG_COUNTRY_AVAILABLE goes on; any other answer, such as a plain
            // French-language match, skips both setLanguage and the first speak.
            int result = mTts.isLanguageAvailable(Locale.FRANCE);
            if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                mTts.setLanguage(Locale.FRANCE);
                mTts.setSpeechRate(0.9f);
                speak();
            }
        } else {
            System.out.println("Initialisation failed");
        }
    }

    protected final String getTextToSpeak() {
        return textToSpeak;
    }

    /**
     * This method stops the speak, sets the text to be spoken, and launches the speak.
     *
     * @param textToSpeak the text to be spoken
     */
    protected final void setTextToSpeak(String textToSpeak) {
        this.textToSpeak = textToSpeak;
        stopSpeak();
        speak();
    }

    /**
     * This method simply stops the speak.
     */
    protected final void stopSpeak() {
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * This method launches the speak of the string {@link #textToSpeak}.
     */
    protected final void speak() {
        // Returns quietly when there is no engine or audio is off. The text is kept, so a later
        // speak or setTextToSpeak call can play it.
        if (mTts == null || !withAudio) return;

        // The text is split into parts. Parts that TtsHelper marks as silence become pauses of the
        // duration it gives, and all other parts are spoken.
        String[] parts = TtsHelper.formatForSpeak(getTextToSpeak());

        for (String s : parts) {
            if (TtsHelper.isSilence(s)) {
                mTts.playSilence(TtsHelper.getSilenceDuration(s), TextToSpeech.QUEUE_ADD,
                        null);
            } else {
                // QUEUE_ADD appends each part behind the previous one, so the parts play in order.
                // stopSpeak clears the queue before new text is queued.
                mTts.speak(s, TextToSpeech.QUEUE_ADD, null);
            }
        }
    }

    protected final void setWithAudio(boolean withAudio) {
        this.withAudio = withAudio;
    }
}
