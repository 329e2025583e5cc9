package fr.vallezo.linguist.depLin;

//contient la copie du menu initial
public class MenuSettings {
    /**
     * All flags start false until set.
     */
    boolean applyWellFormedness;
	boolean showEvenIfLong;
	boolean linearizeWithDomains;
	boolean showPenalty;
	boolean showCommValue;//le nombre "comm" qu'il y a à coté de chaque mot
	boolean linearizeWithFields;
	boolean getRidOfDoubles;
	boolean tracing;
}
