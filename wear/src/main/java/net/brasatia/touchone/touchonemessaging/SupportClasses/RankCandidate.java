package net.brasatia.touchone.touchonemessaging.SupportClasses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.brasatia.touchone.touchonemessaging.Models.User;
import net.brasatia.touchone.touchonemessaging.SearchDataItem;

public class RankCandidate
{

    /**
     * Tier levels differ by 1000, far more than any reward or penalty for normal name lengths, so
     * the tier decides the order and length only breaks ties.
     */
    static final float MATCH_REWARD = 1F;
    static final float MISS_PUNISH = 0.001F;
    static final float LEVEL_WHOLE_STRING_MATCH = 4000F;
    static final float LEVEL_FIRST_NAME_MATCH = 3000F;
    static final float LEVEL_LAST_NAME_MATCH = 2000F;
    static final float LEVEL_MIDDLE_MATCH = 1000F;

    public RankCandidate()
    {
    }

    //Rank and sort results
    public ArrayList<SearchDataItem> RankItem(ArrayList<SearchDataItem> Results)
    {
        // Highest score first; Collections.sort is stable, so equal scores keep their input order.
        // The given list is sorted in place and returned.
        Comparator<SearchDataItem> comparator = new ScoreHighToLowComparator();
        Collections.sort(Results, comparator);
        return Results;
    }

    //Score a result item/candidate
    public float ScoreItem(int searchItemLength, int StartMatchPosition, int resultItemLength, User selectedUser)
    {
        float score = 0;
        // -1 means no match and gives a score of 0. Example: search length 3 at position 0 in a
        // name of length 10 gives 3000 + 3 - 7 * 0.001 = 3002.993.
        if (StartMatchPosition != -1)
        {
            //Exact Match
            if (StartMatchPosition == 0 && searchItemLength == resultItemLength)
            {
                score = score + LEVEL_WHOLE_STRING_MATCH;
                score = score + searchItemLength * MATCH_REWARD;

            }
            //Begin of the sentence Match but not Exact Match
            else if (StartMatchPosition == 0)
            {
                score = score + LEVEL_FIRST_NAME_MATCH;
                score = score + searchItemLength * MATCH_REWARD;
                score = score - (resultItemLength - searchItemLength) * MISS_PUNISH;

            }
            // Start at the Last Name
            else if (StartMatchPosition == selectedUser.getLastNameIndex() - 1)
            {
                score = score + LEVEL_LAST_NAME_MATCH;
                score = score + searchItemLength * MATCH_REWARD;
                score = score - (resultItemLength - (selectedUser.getLastNameIndex() - 1) - searchItemLength) * MISS_PUNISH;
            }
            //matched but not at the first name or last name
            else if (StartMatchPosition != selectedUser.getLastNameIndex() - 1)
            {
                score = score + LEVEL_MIDDLE_MATCH;
                score = score + searchItemLength * MATCH_REWARD;
                score = score - (resultItemLength - searchItemLength) * MISS_PUNISH;
            }
        }
        return score;
    }

    //Search for substring match position and the start position
    public int MatchSubStringStartPosition(String searchItem, String resultItem)
    {
        int start = -1;
        int indexOfSearchItem = 0;
        boolean isFirstMatch = false;
        // for every character of result Item
        for (int i = 0; i < resultItem.length(); i++)
        {
            // Situation 1: if it is first match
            if (!isFirstMatch && searchItem.substring(indexOfSearchItem, indexOfSearchItem + 1).equals(resultItem.substring(i, i + 1)))
            {

                isFirstMatch = true;
                start = i;
                indexOfSearchItem = indexOfSearchItem + 1;
                // Once the searchItem exactly fits the rest of resultItem, those characters decide.
                if (searchItem.length() == resultItem.length() - i)
                    return resultItem.startsWith(searchItem, i) ? start : -1;
            }
            // Situation 2: not first match, matched at next position
            else if (isFirstMatch && searchItem.substring(indexOfSearchItem, indexOfSearchItem + 1).equals(resultItem.substring(i, i + 1)))
            {
                indexOfSearchItem = indexOfSearchItem + 1;
            }
            // 3: not first match,mismatch, reset start
            else if (isFirstMatch)
            {
                // After a mismatch the search restarts one past the old start, so overlapping
                // starts such as "aab" in "aaab" are retried.
                i = start + 1;
                start = -1;
                indexOfSearchItem = 0;
                isFirstMatch = false;
                if (searchItem.substring(indexOfSearchItem, 1).equals(resultItem.substring(i, i + 1)))
                {
                    start = i;
                    isFirstMatch = true;
                    indexOfSearchItem = indexOfSearchItem + 1;
                    if (searchItem.length() == resultItem.length() - i)
                        return resultItem.startsWith(searchItem, i) ? start : -1;
                }
            }
            // Stops once the whole searchItem is matched. If resultItem runs out first, a partial
            // match is no match.
            if (indexOfSearchItem == searchItem.length())
            {
                break;
            }
        }
        return indexOfSearchItem == searchItem.length() ? start : -1;
    }

    //Comparator for Score
    public class ScoreHighToLowComparator implements Comparator<SearchDataItem>
    {
        @Override
        public int compare(SearchDataItem searchDataItem1,
                           SearchDataItem searchDataItem2)
        {
            // Orders scores from high to low; equal floats compare as 0.
            return searchDataItem1.getScore() > searchDataItem2.getScore() ? -1
                    : searchDataItem1.getScore() < searchDataItem2.getScore() ? 1 : 0;
        }
    }
}
