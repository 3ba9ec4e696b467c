/*
 * Callback through which a source reports the index a user selected.
 */
package app.game;

public interface ChoiceListener {
	void onChoice(Object source, int selected);
}
