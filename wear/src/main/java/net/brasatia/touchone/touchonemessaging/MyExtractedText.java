/*
 * Carries text plus a selection range across a Parcel. The setters widen the selection to cover a
 * composing span and clamp it to the text length. The order of writeToParcel must match the order
 * the private constructor reads: text, then start, then end.
 */
package net.brasatia.touchone.touchonemessaging;

import android.os.Parcel;
import android.os.Parcelable;

public class MyExtractedText implements Parcelable {

    /**
     * The Parcelable contract requires this static CREATOR so that the framework can rebuild
     * instances.
     */
    public static final Parcelable.Creator<MyExtractedText> CREATOR
            = new Parcelable.Creator<MyExtractedText>() {
        public MyExtractedText createFromParcel(Parcel in) {
            return new MyExtractedText(in);
        }
        public MyExtractedText[] newArray(int size) {
            return new MyExtractedText[size];
        }
    };

    private MyExtractedText(Parcel in) {
        text = in.readString();
        selectionStart = in.readInt();
        selectionEnd = in.readInt();
    }

    /**
     * Declared as a CharSequence but written and read as a String, so any styling spans are lost
     * in transit.
     */
    private CharSequence text;
    private int selectionEnd;
    private int selectionStart;


    public CharSequence getText(){
        return text;
    }

    public void setText(CharSequence text){
        this.text = text;
    }

    public int getSelectionStart(){
        return selectionStart;
    }

    public int getSelectionEnd(){
        return selectionEnd;
    }

    /**
     * compSStart of -1 means there is no composing span. Otherwise the smaller of start and
     * compSStart wins, then the result is clamped to 0..textLength. For example, start 5 and
     * compSStart 3 give 3, and start -2 with no span gives 0.
     */
    public void setSelectionStart(int start, int compSStart, int textLength){

        if(compSStart != -1){
            if(compSStart < start){
                this.selectionStart = compSStart;
            }else{
                this.selectionStart = start;
            }
        }else{
            this.selectionStart = start;
        }

        if(this.selectionStart < 0){
            this.selectionStart = 0;
        }

        if(this.selectionStart > textLength){
            this.selectionStart = textLength;
        }
    }

    /**
     * The mirror of setSelectionStart: the larger of end and compSEnd wins, then the result is
     * clamped. For example, end 5 and compSEnd 8 give 8, and end 12 with textLength 10 gives 10.
     */
    public void setSelectionEnd(int end, int compSEnd, int textLength){

        if(compSEnd != -1){
            if(compSEnd > end){
                this.selectionEnd = compSEnd;
            }else{
                this.selectionEnd = end;
            }
        }else{
            this.selectionEnd = end;
        }

        if(this.selectionEnd < 0){
            this.selectionEnd = 0;
        }

        if(this.selectionEnd > textLength){
            this.selectionEnd = textLength;
        }
    }


    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int param) {
        // text must be set before writing, because toString is called on it.
        parcel.writeString(text.toString());
        parcel.writeInt(selectionStart);
        parcel.writeInt(selectionEnd);
    }

}
