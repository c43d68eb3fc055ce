/*
 * Holds a fixed table of WCAG success criteria, one Guideline per criterion, built from its dotted
 * ID, its title, its conformance level as a Standard constant from io.github.sridharbandi.util and
 * a trailing 0. The class declares no methods or constructors; its whole content is the public
 * static array below. Any code reading it sees the entries in exactly the order written here.
 */
package unnamed;

import io.github.sridharbandi.util.Standard;

/**
 * WCAG success criteria: ID code, short title and conformance level of each.
 */
public class WcagCriteria {

	/**
	 * 78 entries, one per criterion from 1.1.1 to 4.1.3, ordered by principle, guideline and
	 * criterion number compared numerically, so 1.4.10 follows 1.4.9 rather than 1.4.1. Levels are
	 * not ordered within a guideline, e.g. 2.1.3 is WCAG2AAA while 2.1.4 is WCAG2A, so selecting
	 * by level means testing each entry rather than cutting at a position. Every entry passes 0 as
	 * its last argument. A new criterion keeps this layout: an ID string in x.y.z form, a title, a
	 * Standard level and 0.
	 */
	public static Guideline[] criteria = {
			    new Guideline("1.1.1", "Non-text Content", Standard.WCAG2A, 0),
			    new Guideline("1.2.1", "Audio-only and Video-only (Prerecorded)", Standard.WCAG2A, 0),
			    new Guideline("1.2.2", "Captions (Prerecorded)", Standard.WCAG2A, 0),
			    new Guideline("1.2.3", "Audio Description or Media Alternative (Prerecorded)", Standard.WCAG2A, 0),
			    new Guideline("1.2.4", "Captions (Live)", Standard.WCAG2AA, 0),
			    new Guideline("1.2.5", "Audio Description (Prerecorded)", Standard.WCAG2AA, 0),
			    new Guideline("1.2.6", "Sign Language (Prerecorded)", Standard.WCAG2AAA, 0),
			    new Guideline("1.2.7", "Extended Audio Description (Prerecorded)", Standard.WCAG2AAA, 0),
			    new Guideline("1.2.8", "Media Alternative (Prerecorded)", Standard.WCAG2AAA, 0),
			    new Guideline("1.2.9", "Audio-only (Live)", Standard.WCAG2AAA, 0),
			    new Guideline("1.3.1", "Info and Relationships", Standard.WCAG2A, 0),
			    new Guideline("1.3.2", "Meaningful Sequence", Standard.WCAG2A, 0),
			    new Guideline("1.3.3", "Sensory Characteristics", Standard.WCAG2A, 0),
			    new Guideline("1.3.4", "Orientation", Standard.WCAG2AA, 0),
			    new Guideline("1.3.5", "Identify Input Purpose", Standard.WCAG2AA, 0),
			    new Guideline("1.3.6", "Identify Purpose", Standard.WCAG2AAA, 0),
			    new Guideline("1.4.1", "Use of Color", Standard.WCAG2A, 0),
			    new Guideline("1.4.2", "Audio Control", Standard.WCAG2A, 0),
			    new Guideline("1.4.3", "Contrast (Minimum)", Standard.WCAG2AA, 0),
			    new Guideline("1.4.4", "Resize text", Standard.WCAG2AA, 0),
			    new Guideline("1.4.5", "Images of Text", Standard.WCAG2AA, 0),
			    new Guideline("1.4.6", "Contrast (Enhanced)", Standard.WCAG2AAA, 0),
			    new Guideline("1.4.7", "Low or No Background Audio", Standard.WCAG2AAA, 0),
			    new Guideline("1.4.8", "Visual Presentation", Standard.WCAG2AAA, 0),
			    new Guideline("1.4.9", "Images of Text (No Exception)", Standard.WCAG2AAA, 0),
			    new Guideline("1.4.10", "Reflow", Standard.WCAG2AA, 0),
			    new Guideline("1.4.11", "Non-text Contrast", Standard.WCAG2AA, 0),
			    new Guideline("1.4.12", "Text Spacing", Standard.WCAG2AA, 0),
			    new Guideline("1.4.13", "Content on Hover or Focus", Standard.WCAG2AA, 0),
			    new Guideline("2.1.1", "Keyboard", Standard.WCAG2A, 0),
			    new Guideline("2.1.2", "No Keyboard Trap", Standard.WCAG2A, 0),
			    new Guideline("2.1.3", "Keyboard (No Exception)", Standard.WCAG2AAA, 0),
			    new Guideline("2.1.4", "Character Key Shortcuts", Standard.WCAG2A, 0),
			    new Guideline("2.2.1", "Timing Adjustable", Standard.WCAG2A, 0),
			    new Guideline("2.2.2", "Pause, Stop, Hide", Standard.WCAG2A, 0),
			    new Guideline("2.2.3", "No Timing", Standard.WCAG2AAA, 0),
			    new Guideline("2.2.4", "Interruptions", Standard.WCAG2AAA, 0),
			    new Guideline("2.2.5", "Re-authenticating", Standard.WCAG2AAA, 0),
			    new Guideline("2.2.6", "Timeouts", Standard.WCAG2AAA, 0),
			    new Guideline("2.3.1", "Three Flashes or Below Threshold", Standard.WCAG2A, 0),
			    new Guideline("2.3.2", "Three Flashes", Standard.WCAG2AAA, 0),
			    new Guideline("2.3.3", "Animation from Interactions", Standard.WCAG2AAA, 0),
			    new Guideline("2.4.1", "Bypass Blocks", Standard.WCAG2A, 0),
			    new Guideline("2.4.2", "Page Titled", Standard.WCAG2A, 0),
			    new Guideline("2.4.3", "Focus Order", Standard.WCAG2A, 0),
			    new Guideline("2.4.4", "Link Purpose (In Context)", Standard.WCAG2A, 0),
			    new Guideline("2.4.5", "Multiple Ways", Standard.WCAG2AA, 0),
			    new Guideline("2.4.6", "Headings and Labels", Standard.WCAG2AA, 0),
			    new Guideline("2.4.7", "Focus Visible", Standard.WCAG2AA, 0),
			    new Guideline("2.4.8", "Location", Standard.WCAG2AAA, 0),
			    new Guideline("2.4.9", "Link Purpose (Link Only)", Standard.WCAG2AAA, 0),
			    new Guideline("2.4.10", "Section Headings", Standard.WCAG2AAA, 0),
			    new Guideline("2.5.1", "Pointer Gestures", Standard.WCAG2A, 0),
			    new Guideline("2.5.2", "Pointer Cancellation", Standard.WCAG2A, 0),
			    new Guideline("2.5.3", "Label in Name", Standard.WCAG2A, 0),
			    new Guideline("2.5.4", "Motion Actuation", Standard.WCAG2A, 0),
			    new Guideline("2.5.5", "Target Size", Standard.WCAG2AAA, 0),
			    new Guideline("2.5.6", "Concurrent Input Mechanisms", Standard.WCAG2AAA, 0),
			    new Guideline("3.1.1", "Language of Page", Standard.WCAG2A, 0),
			    new Guideline("3.1.2", "Language of Parts", Standard.WCAG2AA, 0),
			    new Guideline("3.1.3", "Unusual Words", Standard.WCAG2AAA, 0),
			    new Guideline("3.1.4", "Abbreviations", Standard.WCAG2AAA, 0),
			    new Guideline("3.1.5", "Reading Level", Standard.WCAG2AAA, 0),
			    new Guideline("3.1.6", "Pronunciation", Standard.WCAG2AAA, 0),
			    new Guideline("3.2.1", "On Focus", Standard.WCAG2A, 0),
			    new Guideline("3.2.2", "On Input", Standard.WCAG2A, 0),
			    new Guideline("3.2.3", "Consistent Navigation", Standard.WCAG2AA, 0),
			    new Guideline("3.2.4", "Consistent Identification", Standard.WCAG2AA, 0),
			    new Guideline("3.2.5", "Change on Request", Standard.WCAG2AAA, 0),
			    new Guideline("3.3.1", "Error Identification", Standard.WCAG2A, 0),
			    new Guideline("3.3.2", "Labels or Instructions", Standard.WCAG2A, 0),
			    new Guideline("3.3.3", "Error Suggestion", Standard.WCAG2AA, 0),
			    new Guideline("3.3.4", "Error Prevention (Legal, Financial, Data)", Standard.WCAG2AA, 0),
			    new Guideline("3.3.5", "Help", Standard.WCAG2AAA, 0),
			    new Guideline("3.3.6", "Error Prevention (All)", Standard.WCAG2AAA, 0),
			    new Guideline("4.1.1", "Parsing", Standard.WCAG2A, 0),
			    new Guideline("4.1.2", "Name, Role, Value", Standard.WCAG2A, 0),
			    new Guideline("4.1.3", "Status Messages", Standard.WCAG2AA, 0)
	};
	
	
}
