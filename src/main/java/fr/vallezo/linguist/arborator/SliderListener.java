package fr.vallezo.linguist.arborator;

import javax.swing.event.ChangeListener;

// SKELETON - to be written
public abstract class SliderListener implements ChangeListener {
}
