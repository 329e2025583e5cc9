package fr.vallezo.linguist.arborator;

import javax.swing.event.ChangeListener;

/**
 * Listener of the look panel's sliders: each slider subclasses it with its own stateChanged,
 * which writes the slider's value into the look once a drag ends.
 */
public abstract class SliderListener implements ChangeListener {
}
