// STAND-IN FOR A SOUND DEVICE, for machines that have none. It is on the test class path only.
package fr.vallezo.linguist.stubs.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device: a Java Sound mixer provider (registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider) whose one mixer hands out silent Clips.
 * A clip takes in the whole audio stream when opened and, once started, stays active for as long
 * as the audio lasts, so its frame position moves on with the clock as if it were heard.
 */
public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent stand-in", "depLin stubs",
            "stand-in for a sound device", "1.0") {};
    static final Line.Info CLIP_INFO = new Line.Info(Clip.class);
    static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) throw new IllegalArgumentException("not this provider's mixer: " + info);
        return MIXER;
    }

    /** Base of the mixer and the clips: open or closed, no controls, no events. */
    abstract static class SilentLine implements Line {
        boolean open;
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are dropped and never told anything in this stub, whereas Java Sound lines
         * send OPEN, CLOSE, START and STOP events to the listeners they are given.
         */
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }

    /** Mixes any number of clips and nothing else. */
    static class SilentMixer extends SilentLine implements Mixer {
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { CLIP_INFO }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return CLIP_INFO.matches(info); }
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("only clips: " + info);
            return new SilentClip();
        }
        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    /** A clip that plays in silence: its position follows the clock while it runs. */
    static class SilentClip extends SilentLine implements Clip {
        AudioFormat format;
        byte[] data = new byte[0];
        long frameLength;
        long framePosition;
        /** System.currentTimeMillis() at start(), -1 while stopped */
        long startedAt = -1;

        public Line.Info getLineInfo() { return CLIP_INFO; }

        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
            this.format = format;
            this.data = new byte[bufferSize];
            System.arraycopy(data, offset, this.data, 0, bufferSize);
            frameLength = bufferSize / Math.max(1, format.getFrameSize());
            framePosition = 0;
            open = true;
        }

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0;) bytes.write(buffer, 0, n);
            open(stream.getFormat(), bytes.toByteArray(), 0, bytes.size());
        }

        public void start() { startedAt = System.currentTimeMillis(); }
        public void stop() {
            framePosition = getLongFramePosition();
            startedAt = -1;
        }
        public boolean isRunning() { return isActive(); }
        public boolean isActive() { return startedAt != -1 && getLongFramePosition() < frameLength; }
        public void drain() { while (isActive()) Thread.yield(); }
        public void flush() {}
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return data.length; }
        public int available() { return 0; }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        public long getLongFramePosition() {
            if (startedAt == -1) return framePosition;
            long played = (long) ((System.currentTimeMillis() - startedAt) * format.getFrameRate() / 1000);
            return Math.min(frameLength, framePosition + played);
        }
        public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1000000L / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public int getFrameLength() { return (int) frameLength; }
        public long getMicrosecondLength() { return (long) (frameLength * 1000000L / format.getFrameRate()); }
        /**
         * While the clip runs, the time since start() is still added on top, so the new position
         * does not take effect from the moment it is set, unlike a Java Sound clip.
         */
        public void setFramePosition(int frames) { framePosition = frames; }
        public void setMicrosecondPosition(long microseconds) {
            framePosition = (long) (microseconds * format.getFrameRate() / 1000000L);
        }
        /**
         * Loop points are ignored, and loop(count) only plays once from the current position,
         * whereas a Java Sound clip repeats the stretch between its loop points count more times,
         * or endlessly for LOOP_CONTINUOUSLY.
         */
        public void setLoopPoints(int start, int end) {}
        public void loop(int count) { start(); }
    }
}
