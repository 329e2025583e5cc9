/*
 * Plain holder for the five string fields of one contraction rule.
 */
package fr.vallezo.linguist.depLin;

public class TopPhonoContractionRule {
	public String topDomain, topComm, field, bottomDomain, bottomComm;
	
	public TopPhonoContractionRule() {}
}
