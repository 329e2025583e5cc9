/*
 * A JDOM attribute built from a name and value, created only within this package.
 */
package fr.vallezo.linguist.arborator;

public class LingTreeAttribute extends org.jdom.Attribute {
    LingTreeAttribute(String name, String value) {
        super(name, value);
    }
}
