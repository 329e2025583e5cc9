/*
 * Enumerates every topology (word ordering) of a dependency tree that an XML grammar allows, by
 * depth-first backtracking over one shared JDOM working tree. The dependency words are flattened
 * in preorder, and the root is placed first in the initial field. Each later word is placed by
 * correspondence rules into a named field of its mother's box, or of enclosing boxes reached
 * through permeable borders, at each free position. After every placement, box creation rules may
 * wrap the word in new boxes; when none applies, the search moves on to the next word, or, after
 * the last one, stores a clone of the finished topology with its penalty. Each insertion is
 * reverted when its branch returns, so sibling branches start from the same tree; run() drives the
 * search, and setting stopped ends it early.
 */
package fr.vallezo.linguist.depLin;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Inputs and search state are fields shared by every recursive step, so the steps communicate
 * through them as well as through their parameters.
 */
public class ApplyGrammar extends Thread { 
    
    /**
     * Collects each accepted topology as a "lingtree" child, numbered in the order the search
     * finds them.
     */
    public Element topologiesRoot;
    public Element grammarRoot;
    public Element dependencyRoot;
    /**
     * Clone of the grammar field that carries an "initial" attribute; if several carry it, the
     * last one in document order is kept.
     */
    public Element initialField;
    /**
     * Names of fields whose description is "!"; tousLesChampsCommeIlFaut requires exactly one
     * child in each of them when wellFormedness is set.
     */
    public ArrayList champsObligatoires;
    /**
     * Dependency words in preorder, so a word's mother always has a lower index; the topological
     * position of the mother is therefore recorded before the search reaches the word.
     */
    public ArrayList depNodes;
    public boolean wellFormedness;
    public boolean tracing;
    /**
     * Volatile so another thread can set it; the recursive steps test it and return, which unwinds
     * the whole search.
     */
    public volatile boolean stopped;
    public int numberTop;
    public int numberWords;
    /**
     * HTML trace of the current search path; branches save and restore it, so it only holds the
     * steps that led to the present state.
     */
    String commentary = "";
    /**
     * HTML log that gains a copy of the trace for each stored topology (when tracing) and for each
     * word no correspondence rule could place.
     */
    public String story = "";
    public ArrayList placed;
    public int placedNumber;
    
    /**
     * Carries the ApplyGrammar instance whose search raised the error.
     */
    public static class ApplyGrammarException extends Exception {
        private final ApplyGrammar grammar;
        ApplyGrammarException(ApplyGrammar grammar){
            super();
            this.grammar = grammar;
        }
        ApplyGrammarException(ApplyGrammar grammar, String message){
            super(message);
            this.grammar = grammar;
        }
    } 

    public ApplyGrammar (Element grammarRoot, boolean wellFormedness, boolean tracing, Element dependencyRoot) throws ApplyGrammarException {
        stopped = false;
        placed = new ArrayList();
        placedNumber = 0;
        this.grammarRoot = grammarRoot;
        this.wellFormedness = wellFormedness;
        this.tracing = tracing;
        this.dependencyRoot = dependencyRoot;
        topologiesRoot = new Element ("topologies");
        // The first "word" child of the dependency root is the head of the sentence and becomes
        // index 0.
        ArrayList depNodes = gimmeNodeList (dependencyRoot.getChild ("word"));
        this.depNodes = depNodes;
        ArrayList champsObligatoires = new ArrayList();
        numberWords = depNodes.size();
        // Scans every grammar field once to find the initial field and to collect the names of the
        // mandatory "!" fields.
        for (Iterator i = grammarRoot.getChildren ("field").iterator(); i.hasNext();){
            Element nextField = (Element) i.next();
            Attribute att = nextField.getAttribute ("initial");
            if  (att != null)
                initialField = (Element) nextField.clone();
            if (nextField.getAttributeValue ("description").equals ("!")){
                champsObligatoires.add (nextField.getAttributeValue ("name"));
            }
        }
        this.champsObligatoires = champsObligatoires;
    }
    
    public Element getTopologies (){
        return (this.topologiesRoot);
        
    }
    
    public void run (){
        Element currentTopology = new Element ("topology");
        ArrayList topMothers = new ArrayList();
        // Indexed like depNodes; entry i will hold the placed copy of word i's dependency mother,
        // and entry 0 stays null because the root has no mother.
        for (int i = 0; i < depNodes.size(); i++){
            topMothers.add(null);
        }
        currentTopology.addContent(initialField);

        // If the initial field's description refuses children, the search never starts and no
        // topology is produced.
        if (champPeutPrendreDesEnfants(initialField)){
            Element rootDepMot = (Element) depNodes.get(0);
            // Only the word itself is placed; its dependents are stripped from the copy because
            // each is placed later as its own step.
            Element rootTopMot =(Element) rootDepMot.clone();
            rootTopMot.detach();
            rootTopMot.removeChildren("word");
            initialField.addContent (rootTopMot);
            commentary = commentary+"<font color='#3D8F77'>"+rootTopMot.getAttributeValue("name")+"</font><br>";
            commentary = commentary+"<font color='#123456'>placing '"+ rootTopMot.getAttributeValue("name") +"' in "+initialField.getAttributeValue("name") +" (in position 0)</font><br>";
            placedNumber=1;
            try {
                // Starts the recursion at dependency index 0 with penalty 0; any error is only
                // printed, so run() ends quietly.
                applyBoxCreation (currentTopology, 0,topMothers,initialField,rootTopMot, 0, placedNumber);
            } catch (ApplyGrammarException ex) {
                ex.printStackTrace();
            }


        }
    }

    /**
     * Places the dependency word at depNodeIndex, relative to where its mother was placed, once
     * for every correspondence rule that matches; plac counts the words placed so far on this
     * path.
     */
    private void processWord (Element currentTop, int depNodeIndex, ArrayList topMothers, int penalty, int plac)
            throws ApplyGrammarException {
        if (this.stopped)
            return;
        Element currentWordInDepTree = (Element) depNodes.get(depNodeIndex);
        if (this.tracing)
            commentary = commentary + "<font color='#3D8F77'>"+ currentWordInDepTree.getAttributeValue("name")+"</font><br>";
        plac = plac +1;
        this.placedNumber = plac;
        boolean someCorrRuleApplied = false;
        // The mother's field and that field's parent (a box, or the topology element itself) give
        // the starting domain for findField.
        Element currentMotherInTopTree =(Element) topMothers.get(depNodeIndex);
        Element currentMotherField = currentMotherInTopTree.getParent();
        Element currentMotherDomain = currentMotherField.getParent();



        for (Iterator i = grammarRoot.getChildren ("correspondenceRule").iterator(); i.hasNext();){
            String oldcommentary = this.commentary;
            Element currentCorrRule = (Element) i.next();
            String relation = currentCorrRule.getChildTextTrim ("relation");
            String catHead = currentCorrRule.getChildTextTrim ("catHead");
            String fieldHead = currentCorrRule.getChildTextTrim ("fieldHead");
            String catChild = currentCorrRule.getChildTextTrim ("catChild");
            String ruleCommHead = currentCorrRule.getChildTextTrim("commHead");
            if (ruleCommHead == null)
                ruleCommHead = "?";
            String ruleCommChild = currentCorrRule.getChildTextTrim("commChild");
            if (ruleCommChild == null)
                ruleCommChild = "?";

            String commHead = currentMotherInTopTree.getAttributeValue("comm");
            if (commHead == null)
                commHead = "?";
            String commChild = currentWordInDepTree.getAttributeValue("comm");
            if (commChild == null)
                commChild = "?";

            // "?" in the rule acts as a wildcard for relation, categories and head field; for the
            // comm values "?" on either side matches, so a rule with commHead "x" still applies
            // when the mother has no comm attribute.
            if ((relation.equals("?") ||
                relation.equals (currentWordInDepTree.getAttributeValue("relation"))) &&
                (catHead.equals ("?") ||
                 currentMotherInTopTree.getAttributeValue("cat").equals(catHead)) &&
                 (fieldHead.equals("?") ||
                  currentMotherField.getAttributeValue("name").equals(fieldHead)) &&
                  (catChild.equals("?") ||
                   currentWordInDepTree.getAttributeValue("cat").equals(catChild)) &&
                   (ruleCommHead.equals("?") ||
                    commHead.equals("?")  ||
                    ruleCommHead.equals(commHead)) &&
                    (ruleCommChild.equals("?") ||
                     commChild.equals("?") ||
                     ruleCommChild.equals(commChild)))
            {
                if (this.tracing)
                    commentary = commentary+"applying correspondence rule '"+ currentCorrRule.getAttributeValue("title") +"' on '"+ currentWordInDepTree.getAttributeValue("name")+"' <br>";
                someCorrRuleApplied = true;
                String fieldChild = currentCorrRule.getChildTextTrim ("fieldChild");
                // maxDomainBorder caps the permeability of the box borders the search may cross
                // when it climbs outwards in findField.
                int maxDomainBorder = Integer.parseInt (currentCorrRule.getChildTextTrim ("maxDomainBorder"));
                int penaltyDeRegle = Integer.parseInt (currentCorrRule.getChildTextTrim ("penalty"));
                try {
                    findField (currentTop, depNodeIndex, currentMotherDomain, fieldChild, topMothers, maxDomainBorder, penalty+penaltyDeRegle, 0, plac);
                } catch (ApplyGrammarException ex) {
                    ex.printStackTrace();
                    throw new ApplyGrammarException (this, ex.getMessage() + "! couldn't find the field "+ fieldChild+" in "+currentTop.getAttributeValue("name"));
                }
            }
            // Each rule is a separate branch, so the trace is rolled back before the next rule is
            // tried.
            this.commentary = oldcommentary;
        }
        // No rule matched: this path is a dead end, and its trace is appended to story with a note
        // on the word that failed.
        if (!someCorrRuleApplied){
            String announcement = " - couldn't place the element "+ currentWordInDepTree.getAttributeValue("name")+"<br>";
            this.commentary = "<br>something that didn't work out :<br>"+ commentary + announcement;
            this.story = story + commentary;
        }

    }
    
    /**
     * Tries every field named fieldName in currentDomain, then climbs to the enclosing box if the
     * current box's permeability is at most maxDomainBorder; internalPenalty becomes
     * (permeability-1)*(internalPenalty+1), e.g. permeability 2 from 0 gives 1, then permeability
     * 3 gives 2*2 = 4, and it is added only to placements made at that level.
     */
    private void findField  (Element currentTop, int depNodeIndex, Element currentDomain, String fieldName, ArrayList topMothers, int maxDomainBorder, int penalty, int internalPenalty, int plac)
            throws ApplyGrammarException{
        if (this.stopped)
            return;
        for (Iterator i = currentDomain.getChildren ("field").iterator(); i.hasNext();){
            Element nextField = (Element) i.next();
            if (nextField.getAttributeValue("name").equals (fieldName)){
                addWordToField (currentTop, depNodeIndex, topMothers, nextField, penalty+internalPenalty, plac);
            }
        }
        // Read after trying the local fields, so a word can still land in the initial field while
        // the domain is the topology element.
        int permeabilityOfDomain = 0;
        try {
            permeabilityOfDomain = Integer.parseInt (currentDomain.getAttributeValue("permeability"));
        }
        catch (Exception ex){
            String text;
            // The topology element has no permeability attribute, so climbing out of it ends in
            // this branch with its own message.
            if (currentDomain.getName() == "topology")
                text = "the first element couldn't create a box in the initial field !!! ";
            else
                text = "Couldn't determine the permeability of "+ currentDomain.getAttributeValue ("name") + " !";
            throw new ApplyGrammarException(this, text);
        }
        // climb to the enclosing box while the domain border is permeable enough
        if (currentDomain.getParent().getParent().getName().equals("box") && permeabilityOfDomain <= maxDomainBorder)
            findField (currentTop, depNodeIndex, currentDomain.getParent().getParent() , fieldName, topMothers, maxDomainBorder, penalty, (permeabilityOfDomain-1)*(internalPenalty+1), plac); 
    }


    /**
     * Inserts a fresh copy of the word at each position of champ and continues the search from
     * each one, undoing the insertion afterwards.
     */
    private void addWordToField (Element currentTop, int depNodeIndex, ArrayList topMothers, Element champ, int penalty, int plac)
            throws ApplyGrammarException {
        if (!this.champPeutPrendreDesEnfants (champ))
            return;
        Element currentWordInDepTree = (Element) depNodes.get(depNodeIndex);
        int numberChildren = champ.getChildren().size();
        int compteurPlace;
        // Positions run from 0 to numberChildren inclusive, e.g. a field holding 2 elements gets 3
        // attempts: before, between and after them.
        for (compteurPlace = 0; compteurPlace <= numberChildren; compteurPlace++){
            String oldcommentary = this.commentary;
            Element nouveauMot = (Element) currentWordInDepTree.clone();
            nouveauMot.detach();
            nouveauMot.removeChildren("word");
            // Insertion through the live child list puts the copy before the element at that
            // index, or at the end.
            champ.getChildren().add(compteurPlace, nouveauMot);
            if (this.tracing)
                commentary = commentary+ "<font color='#123456'>placing '"+ nouveauMot.getAttributeValue("name")+"' in "+champ.getAttributeValue("name")+" (in position "+compteurPlace+")</font><br>";
            try {
                applyBoxCreation (currentTop, depNodeIndex, topMothers, champ, nouveauMot, penalty, plac);
            } catch (ApplyGrammarException ex) {
                ex.printStackTrace();
                throw new ApplyGrammarException(this, ex.getMessage());
            }
            // applyBoxCreation has undone any box it wrapped around the copy, so the copy is back
            // at compteurPlace and this removes exactly it.
            champ.getChildren().remove(compteurPlace);
            nouveauMot = null;
            this.commentary = oldcommentary;
        }
    }



    /**
     * Tries every box creation rule that matches wordInTop in field; each match wraps the word in
     * a new box and recurses, and only when no rule matches does the search move to the next
     * dependency word.
     */
    private void applyBoxCreation (Element topActuelle, int depNodeIndex, ArrayList topMothers, Element field, Element wordInTop, int penalty, int plac)
            throws ApplyGrammarException{
        if (this.stopped)
            return;
        boolean someRuleApplied = false;
        for (Iterator i = grammarRoot.getChildren("boxCreationRule").iterator(); i.hasNext();){
            Element nextEl = (Element) i.next();
            String cat = nextEl.getChildTextTrim("cat");
            String field1 = nextEl.getChildTextTrim("field1");
            if (field1 == null)
                field1="?";
            String box = nextEl.getChildTextTrim("box");
            String field2 = nextEl.getChildTextTrim("field2");
            if (field2 == null)
                field2="?";
            String catWord = wordInTop.getAttributeValue("cat");
            if (catWord == null)
                catWord = "?";


            String commRule = nextEl.getChildTextTrim("comm");
            if (commRule == null)
                commRule = "?";
            String commWord = wordInTop.getAttributeValue("comm");
            if (commWord == null)
                commWord = "?";




            // Category and comm match when either side is "?" or both are equal; field1 matches
            // when it is "?" or names the current field.
            if ((cat.equals ("?") ||
                 catWord.equals("?") ||
                 catWord.equals (cat)) && 
                 (field1.equals ("?") || 
                  field1.equals (field.getAttributeValue("name"))) &&
                (commRule.equals("?") ||
                 commWord.equals("?") ||
                 commRule.equals(commWord))){
                someRuleApplied = true;
                if (this.tracing)
                    commentary = commentary+"applied box creation rule : '"+ nextEl.getAttributeValue("title") +"' on '"+ wordInTop.getAttributeValue("name")+"' being in "+field.getAttributeValue("name")+"<br>";
                // Every box description whose box name equals the rule's box is cloned separately,
                // so duplicate names yield separate branches.
                for (Iterator j = grammarRoot.getChildren("boxDescriptionRule").iterator(); j.hasNext();){
                    Element nextBox = ((Element) j.next()).getChild("box");
                    if (nextBox.getAttributeValue("name").equals(box)){
                        Element boxAInserer = (Element) nextBox.clone();
                        // The new box inherits the word's comm value when it has one, which later
                        // rules can then match on.
                        if (commWord != "?")
                            boxAInserer.setAttribute("comm",commWord);
                        boolean thereWasAGoodField = false;
                        for (Iterator k =
                            boxAInserer.getChildren("field").iterator();
                        k.hasNext();){
                            Element nextField = (Element) k.next();
                            // Each field of the new box that matches field2 (any field if "?") is
                            // a separate branch for where the word sits inside the box.
                            if (nextField.getAttributeValue("name").equals(field2) || field2.equals("?")){
                                thereWasAGoodField = true;
                                String oldcommentary = this.commentary;
                                insererElement (wordInTop, boxAInserer,
                                                nextField); 
                                this.commentary = commentary +"the element was put into "+ nextField.getAttributeValue("name") +"<br>";
                                // Recursing with the box's field lets further rules wrap the word
                                // again, e.g. a rule whose field1 names this inner field.
                                applyBoxCreation (topActuelle, depNodeIndex, topMothers, nextField, wordInTop, penalty, plac);
                                this.commentary = oldcommentary;
                                // Puts the word back where the box was, so the next candidate
                                // field starts from an unchanged tree.
                                undoInsertBox (field, wordInTop,
                                         boxAInserer);
                            }
                        }

                        // A box creation rule whose box has no acceptable field aborts this search
                        // path with an error, which callers wrap and rethrow.
                        if (!thereWasAGoodField)
                            throw new ApplyGrammarException(this,">>> no "+ field2 +" in "+ boxAInserer.getAttributeValue ("name"));
                    }
                }
            }
        }

        // Leaf of the box creation chain: the word's final position becomes the topological mother
        // of each of its dependents.
        if (!someRuleApplied){
            this.commentary = commentary+"then no box creation rules applied on "+ wordInTop.getAttributeValue("name")+"<br>";
            Element currentDepNode = (Element) depNodes.get(depNodeIndex);
            for (Iterator i =
            currentDepNode.getChildren("word").iterator();i.hasNext();){
                Element nextChild = (Element) i.next();
                // The dependents are the same instances stored in depNodes, so indexOf finds their
                // slot in topMothers.
                topMothers.set(depNodes.indexOf(nextChild), wordInTop);
            }
            // Words are processed strictly in preorder; after the last index the working tree is a
            // complete topology.
            if (depNodeIndex+1 < this.depNodes.size())
                processWord (topActuelle, depNodeIndex+1, topMothers, penalty, plac);
            else
                outputTop (topActuelle, penalty);
        }

    }
    
    /**
     * Preorder flattening: a word is listed before all of its dependents, and siblings keep their
     * document order.
     */
    private ArrayList gimmeNodeList (Element root){
        ArrayList list = new ArrayList();
        list.add (root);
        for (Iterator i=root.getChildren ("word").iterator(); i.hasNext();){
            list.addAll(gimmeNodeList ((Element) i.next()));
        }
        return list;
    }

    /**
     * Stores a copy of a complete topology, unless wellFormedness is set and a mandatory field is
     * not filled by exactly one element.
     */
    private void outputTop (Element topology, int penalty){
        if (this.stopped)
            return;
        if (!this.wellFormedness ||
            tousLesChampsCommeIlFaut (topology)){
            Element newTop = null;
                // Numbers start at 1 and equal the number of topologies stored so far.
                this.numberTop = topologiesRoot.getChildren().size()+1;
                newTop = (Element) topology.clone();
                newTop.setAttribute ("penalty", Integer.toString(penalty));
                // The clone is renamed and annotated; the working tree keeps its name because the
                // search continues to mutate it.
                newTop.setName("lingtree");
                newTop.setAttribute ("number", String.valueOf (numberTop));
                newTop.setAttribute ("type", "topology");
                topologiesRoot.addContent (newTop);

            if (tracing)
                story = story+"<br><i><font color='#7D007D'>"+ numberTop +". Topology - Here's the story:</font></i><br>" + commentary + "____________________<br>";

        }

    }
    
    
    
    
    // a field accepts a word if it is "*", or if it is "!" or "?" and still empty
    private boolean champPeutPrendreDesEnfants (Element champ){
        // The description is looked up by field name among the grammar's fields; if no field
        // matches, it stays empty and the field is refused.
        String des = "";
        for (Iterator i=grammarRoot.getChildren ("field").iterator();
        i.hasNext();){
            Element nextEl = (Element) i.next();
            if (nextEl.getAttributeValue ("name").equals (champ.getAttributeValue("name"))){
                des = nextEl.getAttributeValue ("description");
                break;
            }
        }
        // Counts the element children, i.e. words and boxes already placed in this field.
        int nombreDEnfants = champ.getChildren().size();
        if (des.equals("*") ||
            des.equals("!") && nombreDEnfants == 0 ||
            des.equals("?") && nombreDEnfants == 0)
            return true;
        else
            return false;
    }

    /**
     * Walks every element below RootTopInterne recursively; any element whose name attribute
     * equals a mandatory field name must have exactly one child.
     */
    private boolean tousLesChampsCommeIlFaut (Element RootTopInterne){
        for (Iterator i=RootTopInterne.getChildren().iterator();
        i.hasNext();){
            Element nextEl = (Element) i.next();
            for (int j = 0; j < champsObligatoires.size();j++){
                if (champsObligatoires.get(j).equals(nextEl.getAttributeValue("name"))){

                    if (nextEl.getChildren().size() != 1)
                        return false;
                }
            }
            if (!tousLesChampsCommeIlFaut (nextEl))
                return false;
        }
        return true;
    }
    
    /**
     * Puts intruderRoot where subtree was in its parent and moves subtree into placedattache, a
     * field of intruderRoot, so the box ends up wrapping the word.
     */
    private void insererElement (Element subtree, Element intruderRoot, Element placedattache){
        if (this.stopped)
            return;
        Element mother = subtree.getParent();
        // The index is taken before the detach, because detaching shifts the positions of the
        // later children.
        int index = mother.getChildren().indexOf(subtree);
        subtree.detach();
        placedattache.addContent(subtree);
        mother.getChildren().add(index, intruderRoot);
    }
    
    /**
     * Reverses insererElement: takes subtree out of the box field and puts it back at the box's
     * position, detaching the box.
     */
    private void undoInsertBox (Element racine, Element subtree, Element intruderRacine){
        subtree.detach ();

        Element parentOfIntruder = intruderRacine.getParent();
        // The box's index is read before it is detached, so subtree returns exactly to the slot it
        // came from.
        int indexIntruder = parentOfIntruder.getChildren().indexOf(intruderRacine);
        intruderRacine.detach();
        parentOfIntruder.getChildren().add(indexIntruder,subtree);
    }

}
