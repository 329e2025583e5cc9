package fr.vallezo.linguist.depLin;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Builds prosodic phonologies from a topological tree, using rules read once from the rule file.
 * applyGrammarTo can leave several phonologies in phonologiesRoot when a group combination is
 * optional.
 */
public class TopPhonoGrammar
{

  ArrayList contractionList = new ArrayList();

  Hashtable unaccentedCatTable = new Hashtable();

  Hashtable groupCombiTable = new Hashtable();

  ArrayList topWordList = new ArrayList();

  ArrayList phonoWordList = new ArrayList();

  DepLinFrame motherFrame;

  File ruleFile;

  SAXBuilder saxBuilder;

  Element prosodicSentence;

  Element prosodicGroup;

  Element prosodicWord;

  Element sentenceNode;

  ArrayList prosodicGroupCommMarkups = new ArrayList();

  public Element phonologiesRoot;

  /**
   * If reading the rule file throws, the exception is only printed, and the templates not yet read
   * stay null. applyGrammarTo needs the prosodicSentence, prosodicGroup and prosodicWord
   * templates.
   */
  public TopPhonoGrammar(File ruleFile, DepLinFrame mf)
  {
    motherFrame = mf;
    this.ruleFile = ruleFile;
    saxBuilder = new SAXBuilder();
    phonologiesRoot = new Element("phonologies");
    readRuleFile();
  } // end of TopPhonoGrammar()

  /**
   * Basic method as the name suggests. Applies the topPhonoGrammar to the input
   * structure given.
   */
  public void applyGrammarTo(Element topElement)
  {
    Element currentPhonology = new Element("phonology");
    phonologiesRoot = new Element("phonologies");
    topWordList = new ArrayList();
    // Each phonology gets its own copy of the rule file's template, so the template stays
    // unchanged for the next run.
    sentenceNode = ((Element) prosodicSentence.clone()).detach();
    String sentenceType = topElement.getAttributeValue("sentenceType");
    // A tree without sentenceType is treated as declarative.
    if (sentenceType == null)
    {
      sentenceNode.setAttribute("comm", "declarative");
    }
    else
    {
      sentenceNode.setAttribute("comm", sentenceType);
    }
    currentPhonology.addContent(sentenceNode);
    // Starting with no active group makes the first word open a new group. The input must have a
    // field child that holds a box.
    trackBoxDown(topElement.getChild("field").getChild("box"), null);
    // groupCombination below reads phonologies from phonologiesRoot by index, starting at 0. So
    // this phonology must already be attached, and it is the first child since phonologiesRoot
    // starts empty for each input.
    phonologiesRoot.addContent(currentPhonology);
    // Reset before wordCombination rebuilds it from topWordList.
    phonoWordList = new ArrayList();
    wordCombination();
    // at this point all clashes in phonoWordList have been resolved
    groupCombination(0, 0);
  } // end of applyGrammarTo()

  /**
   * Tracks down the top tree to write out the prosodicwords and groups of the
   * phonology.
   * 
   * @param topBox
   *          the current guest "topology:box" structure
   * @param prosodicGroup
   *          the element of the currently active "phonology:prosodicGroup"
   *          structure; null if there is none
   * @return the element of the currently active "phonology:prosodicGroup"
   *         structure; null if there is none
   */
  Element trackBoxDown(Element topBox, Element prosodicGroup)
  {
    Element newProsoWord, nextEle, nextField, wordCopy;
    for (Iterator fieldIter = topBox.getChildren("field").iterator(); fieldIter.hasNext();)
    {
      nextField = (Element) fieldIter.next();
      for (Iterator nodeIter = nextField.getChildren().iterator(); nodeIter.hasNext();)
      {
        nextEle = (Element) nodeIter.next();
        // what kind of node element do we have? a word or another box?
        if ("word".equals(nextEle.getName()))
        {
          // word node, obviously
          if (prosodicGroup == null)
          {
            // no group currently active? create a new group!
            prosodicGroup = makeNewProsodicGroup(nextEle);
            // Groups join the sentence as soon as they are opened, so their order follows the
            // first word of each.
            sentenceNode.addContent(prosodicGroup);
          }
          // initializing the new prosodicWord element
          newProsoWord = makeNewProsodicWord(nextEle);
          // copy from the original word node
          wordCopy = ((Element) nextEle.clone()).detach();
          // transfer "comm" value from the topWord node if it has any
          transferBetterCommValue(wordCopy, prosodicGroup);
          // The copy, not the input word, goes into the phonology and into topWordList.
          // wordCombination therefore moves the phonology's words and leaves the input tree as is.
          newProsoWord.addContent(wordCopy);
          prosodicGroup.addContent(newProsoWord);
          // add a reference to the new word in the lexical word list
          topWordList.add(wordCopy);
        } // end of if on word introspection
        if ("box".equals(nextEle.getName()))
        {
          // A matching contraction rule keeps the inner box in the current group. Words inside the
          // box and after it in this field continue the same group, possibly one opened inside the
          // box. Otherwise the inner box starts its own groups, and the null left here makes the
          // next word of this field open a fresh group.
          if (contractionRuleExists(topBox.getAttributeValue("name"), topBox.getAttributeValue("comm"),
              nextField.getAttributeValue("name"), nextEle.getAttributeValue("name"), nextEle.getAttributeValue("comm")))
          {
            prosodicGroup = trackBoxDown(nextEle, prosodicGroup);
          }
          else
          {
            // no contraction, so return a null prosodic group
            prosodicGroup = null;
            // The returned group is ignored, so nothing after this box can join it.
            trackBoxDown(nextEle, prosodicGroup);
          }
        } // end of if on box introspection
      } // end of loop through one field node
    } // end of loop through one box node
    // Returned so that a contracting caller keeps filling the group that is still open.
    return prosodicGroup;
  } // end of trackBoxDown(Element topBox)

  /**
   * Creates a new prosodicGroup element and returns it.
   * 
   * @param commExemple
   *          a word or box from which the "comm" value is copied, if it exists:
   *          else it writes a "?" value
   * @return a new prosodicGroup Element
   */
  Element makeNewProsodicGroup(Element commExemple)
  {
    // "?" marks a missing comm. The same "?" acts as a wildcard in contractionRuleExists, and such
    // groups combine only if "?" is a key of groupCombiTable.
    Element newProsoG = ((Element) prosodicGroup.clone()).detach();
    if (commExemple.getAttributeValue("comm") == null)
    {
      newProsoG.setAttribute("comm", "?");
    }
    else
    {
      newProsoG.setAttribute("comm", commExemple.getAttributeValue("comm"));
    }
    return newProsoG;
  } // end of makeNewProsodicGroup()

  /**
   * Creates a new prosodicWord element and returns it.
   * 
   * @param commExemple
   *          a word or box from which the "comm" value is copied, if it exists:
   *          else it writes a "?" value
   * @return a new prosodicWord Element
   */
  Element makeNewProsodicWord(Element commExemple)
  {
    Element newProsoWord = ((Element) prosodicWord.clone()).detach();
    if (commExemple.getAttributeValue("comm") == null)
    {
      newProsoWord.setAttribute("comm", "?");
    }
    else
    {
      newProsoWord.setAttribute("comm", commExemple.getAttributeValue("comm"));
    }
    return newProsoWord;
  } // end of makeNewProsodicWord(Element topWord)

  /**
   * Adds the topWordOrBox's comm value if the new comm value is better and
   * prosoG currently doesn't have the best comm value.
   * 
   * @param topWordOrBox
   *          the top element being tracked down with trackBoxDown()
   * @param prosoG
   *          the prosodicGroup (either currently active or just made new)
   */
  void transferBetterCommValue(Element topWordOrBox, Element prosoG)
  {
    // Only membership is tested, not the list's order. The first markup value a group gets is
    // kept, and later words with another markup value don't replace it.
    if (prosodicGroupCommMarkups.contains(prosoG.getAttributeValue("comm")))
    {
      // current prosoG comm is the best: we'll keep it that way
      return;
    }
    else
    {
      String wordComm = topWordOrBox.getAttributeValue("comm");
      if (wordComm != null && prosodicGroupCommMarkups.contains(wordComm))
      {
        // current topWordOrBox comm is best
        prosoG.setAttribute("comm", wordComm);
      }
    }
  } // end of transferBetterCommValue(Element topWordOrBox, Element prosoG)

  /** Combines words where needed */
  void wordCombination()
  {
    // Attaches each word whose cat is in unaccentedCatTable to a neighbour's prosodicWord. With
    // words A (cat listed as "right") and B, B's prosodicWord ends up holding A then B. With
    // "left", A is appended to the previous word's prosodicWord.
    Element thisWord, prevWord, nextWord;
    // using the unaccentedCatTable hash table
    for (int i = 0; i < topWordList.size(); i++)
    {
      thisWord = (Element) topWordList.get(i);
      // Hashtable rejects a null key, so every word must carry a cat attribute.
      if (unaccentedCatTable.containsKey(thisWord.getAttributeValue("cat")))
      {
        // easy case: we can match the topWord's category to the table
        String direction = (String) unaccentedCatTable.get(thisWord.getAttributeValue("cat"));
        // A listed word with no neighbour in its direction, or with another direction value, stays
        // in place and is not added to phonoWordList.
        if ("right".equals(direction) && i + 1 < topWordList.size())
        {
          nextWord = (Element) topWordList.get(i + 1);
          // The word sits in a prosodicWord inside a prosodicGroup. If the group holds only this
          // prosodicWord, the whole group leaves the sentence; otherwise only the prosodicWord
          // does, so no empty wrapper remains. This must run before thisWord.detach(), after which
          // getParent() is null.
          Element grandparent = thisWord.getParent().getParent();
          if (grandparent.getChildren().size() == 1)
          {
            grandparent.detach();
          }
          else
          {
            thisWord.getParent().detach();
          }
          // JDOM refuses to add an element that still has a parent.
          thisWord.detach();
          nextWord.getParent().getChildren().add(0, thisWord);
          // Index 0 is thisWord, just inserted.
          phonoWordList.add(nextWord.getParent().getChildren().get(0));
        }
        else if ("left".equals(direction) && i > 0)
        {
          prevWord = (Element) topWordList.get(i - 1);
          Element grandparent = thisWord.getParent().getParent();
          if (grandparent.getChildren().size() == 1)
          {
            grandparent.detach();
          }
          else
          {
            thisWord.getParent().detach();
          }
          thisWord.detach();
          prevWord.getParent().addContent(thisWord);
          phonoWordList.add(thisWord);
        }
      } // end of if on unaccented category
      else
      {
        // accented word: kept as it is
        phonoWordList.add(thisWord);
      }
    } // end of loop through the top words
  } // end of wordCombination()

  /**
   * Combines groups where needed.
   * 
   * @param currentPhonologyNumber
   *          the current phonology number measured in the phonologies node
   * @param currentStartGroup
   *          the index for the next prosodicGroup to combine
   */
  void groupCombination(int currentPhonologyNumber, int currentStartGroup)
  {
    // Merges adjacent groups whose comm is equal and listed in groupCombiTable. For an optional
    // ("yes") merge, both outcomes are kept. Example: one phonology with two such groups ends as
    // two phonologies, the uncombined copy first, then the combined one.
    Element thisPhonology, phonologyCopy;
    Element thisGroup, nextGroup;
    List phGroupList;
    thisPhonology = (Element) phonologiesRoot.getChildren().get(currentPhonologyNumber);
    // This is a live list. combineGroups removes the second group from it, so its size drops while
    // looping.
    phGroupList = thisPhonology.getChild("prosodicSentence").getChildren();
    // Stops one short so that i + 1 exists. Zero or one group gives no pairs.
    for (int i = currentStartGroup; i < (phGroupList.size() - 1); i++)
    {
      thisGroup = (Element) phGroupList.get(i);
      nextGroup = (Element) phGroupList.get(i + 1);
      if (groupsCanCombine(thisGroup, nextGroup))
      {
        if ("yes".equals(groupCombiTable.get(thisGroup.getAttributeValue("comm"))))
        {
          // optional combination: keep an uncombined copy as a further phonology
          phonologyCopy = ((Element) thisPhonology.clone()).detach();
          // The copy was taken before the merge, so it keeps the pair apart.
          combineGroups(thisGroup, nextGroup);
          // Restarting at i lets the merged group merge again with the group that now follows it.
          groupCombination(0, i);
          // put the uncombined copy at the front
          phonologiesRoot.getChildren().add(0, phonologyCopy);
          // The copy now sits at index 0. Resuming at i + 1 leaves its pair at i apart and looks
          // only at later pairs.
          groupCombination(0, i + 1);
          // Both outcomes were handled by the recursive calls, so this loop stops.
          break;
        }
        else
        {
          combineGroups(thisGroup, nextGroup);
          // A mandatory merge retries from i, since the merged group may merge with its new
          // neighbour.
          groupCombination(0, i);
        }
      }
      else
      {
        // thisGroup and nextGroup can't combine, go to the next group pair
      }
    } // end of loop through this phonology's prosodic groups
  } // end of loop through prosoG pairs; groupCombination(int cPhonNb)

  /**
   * Tests whether the groups given match three conditions: 1) same comm value;
   * 2) comm value in groupCombiTable; 3) there is at least one group
   * combination settings for this comm
   */
  boolean groupsCanCombine(Element firstGroup, Element secondGroup)
  {
    String firstGroupComm = firstGroup.getAttributeValue("comm");
    // makeNewProsodicGroup always sets comm, so equals is never called on null.
    return firstGroup.getAttributeValue("comm").equals(secondGroup.getAttributeValue("comm"))
        && groupCombiTable.containsKey(firstGroupComm);
  }

  /**
   * Combines the two prosodic groups given. Combinations are destructive.
   * 
   * @param firstGroup
   *          the first prosodicGroup in the pair
   * @param secondGroup
   *          the second prosodicGroupo in the pair
   */
  void combineGroups(Element firstGroup, Element secondGroup)
  {
    // first thing to do is to clean up cruft nodes from the pair:
    secondGroup.detach();
    // After the detach above, the caller's group list no longer holds secondGroup.
    // A copy, not JDOM's live list: the words keep their groups as parents until the
    // removeChildren calls below, and only parentless elements can be added again.
    List allchildren = new ArrayList(firstGroup.getChildren());
    allchildren.addAll(secondGroup.getChildren());
    // clearing the children
    firstGroup.removeChildren();
    secondGroup.removeChildren();
    firstGroup.setContent(allchildren);
  } // end of combineGroups(Element firstGroup, Element secondGroup)

  /**
   * Reads the topPhonoContractionList arrayList looking for a rule that fits
   * the context given (topDomain, topComm, field, bottomDomain, bottomComm)
   * 
   * @return true if a fitting contraction rule is found.
   */
  boolean contractionRuleExists(String topDomain, String topComm, String field, String bottomDomain, String bottomComm)
  {
    // "?" in a rule field matches any value, and "?" as the given topComm or bottomComm matches
    // any rule. The first matching rule wins, and an empty list gives false. A null context value
    // matches only a "?" rule. Rule fields must be non-null because equals is called on them.
    TopPhonoContractionRule nextRule;
    for (Iterator iter = contractionList.iterator(); iter.hasNext();)
    {
      nextRule = (TopPhonoContractionRule) iter.next();
      if ("?".equals(nextRule.topDomain) || nextRule.topDomain.equals(topDomain))
      {
        // the top domain fits, check the top commentaries
        if ("?".equals(topComm) || "?".equals(nextRule.topComm) || nextRule.topComm.equals(topComm))
        {
          // the top commentaries fit, check the field
          if ("?".equals(nextRule.field) || nextRule.field.equals(field))
          {
            // the field fits, check the bottom domain
            if ("?".equals(nextRule.bottomDomain) || nextRule.bottomDomain.equals(bottomDomain))
            {
              // last on the check list: make sure the commentaries match
              if ("?".equals(bottomComm) || "?".equals(nextRule.bottomComm) || nextRule.bottomComm.equals(bottomComm))
              {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Reads the grammar's contraction rules, combination tables, prosodic
   * element definitions and comm markups from the rule file.
   */
  void readRuleFile()
  {
    try
    {
      // Any exception, including a missing child element, is only printed and ends reading at that
      // point. Parts read before it stay filled; later ones stay empty or null.
      Element topPhonoRulesTree = saxBuilder.build(ruleFile).getRootElement();
      for (Iterator contractionIter = topPhonoRulesTree.getChildren("domainContraction").iterator(); contractionIter
          .hasNext();)
      {
        Element nextEl = (Element) contractionIter.next();
        TopPhonoContractionRule contraction = new TopPhonoContractionRule();
        contraction.topDomain = nextEl.getChild("topDomain").getAttributeValue("name");
        contraction.topComm = nextEl.getChild("topComm").getAttributeValue("name");
        contraction.field = nextEl.getChild("field").getAttributeValue("name");
        contraction.bottomDomain = nextEl.getChild("bottomDomain").getAttributeValue("name");
        contraction.bottomComm = nextEl.getChild("bottomComm").getAttributeValue("name");
        contractionList.add(contraction);
      }
      // might as well scan the catTable while we're at it
      for (Iterator catIter = topPhonoRulesTree.getChildren("prosodicWordCombination").iterator(); catIter.hasNext();)
      {
        Element nextEl = (Element) catIter.next();
        // Hashtable rejects null keys and values, so an entry lacking cat or direction throws and
        // ends reading here.
        unaccentedCatTable.put(nextEl.getAttributeValue("cat"), nextEl.getAttributeValue("direction"));
      }
      // and then again with the groupCombiTable
      for (Iterator groupCombiIter = topPhonoRulesTree.getChildren("prosodicGroupCombination").iterator(); groupCombiIter
          .hasNext();)
      {
        Element nextEl = (Element) groupCombiIter.next();
        // "yes" makes groupCombination keep an uncombined copy; any other value makes the merge
        // mandatory. Hashtable's null rule applies here too.
        groupCombiTable.put(nextEl.getAttributeValue("comm"), nextEl.getAttributeValue("optional"));
      }
      // system scan for the prosodicSentence, prosodicGroup and prosodicWord
      // definitions
      prosodicSentence = topPhonoRulesTree.getChild("prosodicSentence");
      prosodicGroup = topPhonoRulesTree.getChild("prosodicGroup");
      prosodicWord = topPhonoRulesTree.getChild("prosodicWord");
      // getting the comm markups in the order of the rule file
      for (Iterator markupIter = topPhonoRulesTree.getChild("prosodicGroupCommMarkups").getChildren("markup")
          .iterator(); markupIter.hasNext();)
      {
        Element nextEl = (Element) markupIter.next();
        // transferBetterCommValue uses only membership in this list.
        prosodicGroupCommMarkups.add(nextEl.getAttributeValue("name"));
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    } // end of catch clause
  } // end of readRuleFile()

} // end of class TopPhonoGrammar
