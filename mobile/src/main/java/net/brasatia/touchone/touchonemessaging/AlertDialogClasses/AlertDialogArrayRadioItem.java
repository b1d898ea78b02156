/*
 * Holds one radio option: a number, its display text and whether it is selected.
 */
package net.brasatia.touchone.touchonemessaging.AlertDialogClasses;

public class AlertDialogArrayRadioItem {

    private int option;
    private String optionText;

    private boolean chosen = false;

    public AlertDialogArrayRadioItem(int option, String optionText, boolean chosen) {
        this.option = option;
        // -1 marks an option without a number, so the text is kept as given; otherwise the number
        // is prefixed, e.g. 5 and "abc" give "5 abc".
        if(option != -1) {
            this.optionText = option + " " + optionText;
        } else {
            this.optionText = optionText;
        }
        this.chosen = chosen;
    }

    public int getOption() {
        return option;
    }

    public String getOptionText() {
        return optionText;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
