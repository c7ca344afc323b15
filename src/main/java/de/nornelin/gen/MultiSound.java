/*
 * Plays indexed sound files: each file's bytes are read once into a shared cache, and every play
 * opens a fresh Clip on them, so several plays sound together.
 */
package de.nornelin.gen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import de.nornelin.nativ.Nativ;

/** Plays sounds from the classpath (PCM WAV content); plays may overlap. */
public class MultiSound {
	public static boolean mute;
	static Hashtable<String, byte[]> loaded = new Hashtable<String, byte[]>();
	String[] files;

	public MultiSound(String[] files) {
		this.files = files;
	}

	public void play(int index) {
		if (mute)
			return;
		String file = files[index];
		try {
			byte[] data = loaded.get(file);
			if (data == null) {
				// A leading slash is added so the name resolves from the classpath root; a missing
				// resource ends in the catch below and is only logged.
				try (InputStream in = MultiSound.class.getResourceAsStream(file.startsWith("/") ? file : "/" + file)) {
					data = in.readAllBytes();
				}
				loaded.put(file, data);
			}
			Clip clip = AudioSystem.getClip();
			// Closing on STOP releases the line once playback ends.
			clip.addLineListener(ev -> {
				if (ev.getType() == LineEvent.Type.STOP)
					clip.close();
			});
			clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
			clip.start();
		} catch (Exception ex) {
			Nativ.w("Sound " + file + ": " + ex);
		}
	}
}
