/*
 * Streams a sound clip decoded from an Ogg file on disk. Nothing is opened at construction;
 * setRunning(true) opens the file through OggInputStream and builds the audio format from the
 * decoded stream, and setRunning(false) closes it and drops the stream. The read and available
 * methods delegate to that open stream, so they belong between start and stop.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.SoundClip;
import com.ralretia.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

public class OggSoundClip extends SoundClip {
  
  protected OggInputStream fOggIn;
  protected File fFile;
  
  public OggSoundClip(File file) throws IOException {
    fFile = file;
  }

  public int read(byte[] buffer, int off, int len) throws IOException {
    return fOggIn.read(buffer, off, len);
  }

  public int read(ByteBuffer buffer, int off, int len) throws IOException {
    return fOggIn.read(buffer, off, len);
  }

  public int available() throws IOException {
    return fOggIn.available();
  }

  private void setup() throws IOException {
    if (fFile != null) {
      fOggIn = new OggInputStream(new BufferedInputStream(new FileInputStream(fFile)));
      // Declares 16-bit signed samples whose big-endian flag follows the JVM's native byte order;
      // the rate and the third argument, the channel count, come from the decoded stream.
      fFormat = new AudioFormat(fOggIn.getRate(), 16, fOggIn.getFormat(), true, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
    }
  }

  public void start() {
    try {
      setup();
    } catch (IOException ioe) {
      Log.logDebug(ioe);
    }
  }

  public void stop() {
    if (fOggIn != null) {
      try {
        fOggIn.close();
      } catch (IOException ioe) { }
      fOggIn = null;
    }      
  }
  
  public void setRunning(boolean run) {
    super.setRunning(run);
    if (run) {
      start();
    } else {
      stop();
    }
  }

  public void reset() {
    // Undoes a fade in progress by restoring fGain from fInitialGain and then zeroing it; with no
    // fade tick it does nothing.
    if (fFadeTick != 0) {
      fFadeTick = 0;
      fGain = fInitialGain;
      fInitialGain = 0f;
    }
  }

}
