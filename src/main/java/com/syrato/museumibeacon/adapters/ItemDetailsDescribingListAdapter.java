/*
 * Builds the expandable sections of an item's detail page. refreshList makes the group headers in
 * a fixed order: introduction, one group per description, related content, child items and games.
 * It records where each section starts in the id fields, with -1 for a section that isn't there.
 * getChildrenCount and getChildView use those indices to turn a group position back into a section
 * and choose the rows to show. refresh must run before the list is shown, since with no headers
 * the list has zero groups. Puzzle and trivia lists come separately through refreshPuzzle and
 * refreshTrivia.
 */
package com.syrato.museumibeacon.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.CategoryEntity;
import com.syrato.museumibeacon.entities.ItemDetailEntity;
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.entities.PuzzleEntity;
import com.syrato.museumibeacon.entities.TriviaDetailEntity;
import com.syrato.museumibeacon.utils.HtmlHelper;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;

import java.util.ArrayList;

public class ItemDetailsDescribingListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private ItemDetailEntity itemEntity;
    private ArrayList<ItemInfoEntity> relatedData;

    private ArrayList<String> rowHeaders;
    private boolean[] tableOfStates = new boolean[3];

    private ArrayList<PuzzleEntity> puzzleData;
    private ArrayList<TriviaDetailEntity> triviaData;

    private int strokeColor;
    private float strokeWidth;

    public ItemDetailsDescribingListAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        strokeColor = context.getResources().getColor(R.color.stroke_color);
        strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
    }

    /**
     * itemEntity must be non-null, because refreshList reads its descriptions, categories,
     * children and games flag right away.
     */
    public void refresh(ItemDetailEntity itemEntity, ArrayList<ItemInfoEntity> relatedData) {
        this.itemEntity = itemEntity;
        this.relatedData = relatedData;

        refreshList();
    }

    /**
     * This only stores the list and doesn't notify. New puzzle rows appear when the list next asks
     * for counts and views, and only if refreshList has already created the games group.
     */
    public void refreshPuzzle(ArrayList<PuzzleEntity> puzzleData) {
        this.puzzleData = puzzleData;
    }

    public void refreshTrivia(ArrayList<TriviaDetailEntity> triviaData) {
        this.triviaData = triviaData;
    }

    /**
     * Each field holds the group index where its section starts; -1 means that section is absent
     * from the current headers.
     */
    int idIntroduction = -1;
    int idRelated = -1;
    int idItems = -1;
    int idDescription = -1;
    int idGames = -1;

    /**
     * Example: with two descriptions, one category, no children and related games, the headers are
     * Introduction, D1, D2, You might also enjoy, Games. That gives idIntroduction 0,
     * idDescription 1, idRelated 3, idItems -1 and idGames 4.
     */
    private void refreshList() {
        rowHeaders = new ArrayList<>();
        idIntroduction = -1;
        idRelated = -1;
        idItems = -1;
        idDescription = -1;
        idGames = -1;

        idIntroduction  = rowHeaders.size();
        rowHeaders.add(mContext.getString(R.string.introduction));

        // Only null is checked here. An empty description list still sets idDescription but adds
        // no groups, so the next section starts at the same index; getChildrenCount tests related
        // and items before descriptions, so those groups still resolve.
        if (itemEntity.getDescriptionsEntity() != null) {
            idDescription = rowHeaders.size();
            for (int i=0; i<itemEntity.getDescriptionsEntity().size(); i++)
                rowHeaders.add(itemEntity.getDescriptionsEntity().get(i).getName());
        }

        if (itemEntity.getCategories() != null && itemEntity.getCategories().size() > 0) {
            idRelated = rowHeaders.size();
            rowHeaders.add(mContext.getString(R.string.you_might_also_enjoy));
        }

        if (itemEntity.getChildren() != null && itemEntity.getChildren().size() > 0) {
            idItems = rowHeaders.size();
            // The items header uses the server-provided plural name when WSApp has one, and the
            // local string otherwise.
            rowHeaders.add(WSApp.getParametr("item_plural", mContext.getString(R.string.items)));
        }

		if (itemEntity.isHas_any_related_games()) {
			idGames = rowHeaders.size();
			rowHeaders.add(mContext.getString(R.string.games));
		}

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return rowHeaders != null ? rowHeaders.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return rowHeaders != null ? rowHeaders.get(groupPosition) : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderRow viewHolder;

        // The TextView is looked up once and kept in a HeaderRow tag, so recycled header views
        // skip findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fragment_item_details_listview_headerrow, parent, false);

            viewHolder = new HeaderRow();
            viewHolder.text = (TextView) convertView.findViewById(R.id.header_text);

            convertView.setTag(viewHolder);
        }

        viewHolder = (HeaderRow) convertView.getTag();
        viewHolder.text.setText(rowHeaders.get(groupPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int res = 0;

        Log.i("getChildrenCount", "groupPosition:" + groupPosition);
        // Introduction and each description group hold one child, a web view. The related group
        // lists the items of the category when there is exactly one category, and otherwise lists
        // one row per category. The items group lists every child item, and the games group holds
        // puzzles plus trivia, so 3 puzzles and 2 trivia give 5.
        if (idIntroduction >= 0 && groupPosition == idIntroduction) {
            res = 1;
        } else
            if (idRelated >= 0 && groupPosition == idRelated) {
                if (itemEntity.getCategories().size() == 1) {
                    if (relatedData != null)
                        res = relatedData.size();
                } else if (itemEntity.getCategories().size() > 1) {
                    Log.i("returned size:", Integer.toString(itemEntity.getCategories().size()));
                    res = itemEntity.getCategories().size();
                } else {
                    res = 0;
                }
            } else
                if (idItems >= 0 && groupPosition == idItems) {
                    res = itemEntity.getChildren().size();
                } else
                    if (idDescription >= 0 && groupPosition >= idDescription && groupPosition < idDescription+itemEntity.getDescriptionsEntity().size()) {
                        res = 1;
                    } else
                        if (idGames >= 0 && groupPosition == idGames) {
                        	int s1 = puzzleData != null ? puzzleData.size() : 0;
                        	int s2 = triviaData != null ? triviaData.size() : 0;
                        	res = s1 + s2; 
					}

        return res;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return relatedData.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Every branch inflates a new view and ignores convertView, because child rows in
            // different groups use different layouts.
            if (idIntroduction >= 0 && groupPosition == idIntroduction) {
                    convertView = mLayoutInflater.inflate(R.layout.item_details_contentlistview_description, parent, false);
                    WebView webView = (WebView) convertView.findViewById(R.id.descriptionContent);
                            HtmlHelper.initVebView(webView);
                     HtmlHelper.addTeamColor(webView, itemEntity.getDescription());
            } else
                    if (idRelated >= 0 && groupPosition == idRelated) {
                        convertView = mLayoutInflater.inflate(R.layout.item_details_related_listrow, parent, false);

                        TypefacedTextView name = (TypefacedTextView) convertView.findViewById(R.id.row_title);
                        ResOvalImageView img = (ResOvalImageView) convertView.findViewById(R.id.row_background);
                        img.drawStroke(strokeColor, strokeWidth);
                        // The related rows mirror getChildrenCount. With one category each row is
                        // an ItemInfoEntity from relatedData; with several, each row is a
                        // CategoryEntity. The row tag holds that entity so a click handler can
                        // tell which kind was tapped.
                        if (itemEntity.getCategories().size()==1) {
                            ItemInfoEntity item = relatedData.get(childPosition);
                            img.setImageSquare(item.getImage());
                            name.setText(item.getName());
                            convertView.setTag(item);
                        } else if (itemEntity.getCategories().size() > 0) {
                            CategoryEntity cat = itemEntity.getCategories().get(childPosition);
                            img.setImageResource(cat.getDefault_photo());
                            name.setText(cat.getName());
                            convertView.setTag(cat);
                        }
                    } else 
                            if (idItems >= 0 && groupPosition == idItems) {
                                    convertView = mLayoutInflater.inflate(R.layout.item_details_related_listrow, parent, false);
                                    
                                    TypefacedTextView name = (TypefacedTextView) convertView.findViewById(R.id.row_title);
                                    ResOvalImageView img = (ResOvalImageView) convertView.findViewById(R.id.row_background);
                                    img.drawStroke(strokeColor, strokeWidth);
                                    
                                    // Child item rows are tagged with their ItemInfoEntity, just
                                    // like related items.
                                    ItemInfoEntity item = itemEntity.getChildren().get(childPosition);
                                    img.setImageSquare(item.getImage());
                                    name.setText(item.getName());
                                    convertView.setTag(item);
				} else
					if (idGames >= 0 && groupPosition == idGames) {
						convertView = mLayoutInflater.inflate(R.layout.item_details_related_listrow, parent, false);

                        // When an entry has no square image, image_content is hidden so the row
                        // shows only its title.
                        View image_content = convertView.findViewById(R.id.image_content);
						TypefacedTextView name = (TypefacedTextView) convertView.findViewById(R.id.row_title);
						ResOvalImageView img = (ResOvalImageView) convertView.findViewById(R.id.row_background);

						// With 3 puzzles and 2 trivia, child positions 0 to 2 are puzzles, and
						// child position 4 maps to trivia index 4 - 3 = 1.
						if (childPosition < (puzzleData != null ? puzzleData.size() : 0)) {
							PuzzleEntity p = puzzleData.get(childPosition);
							name.setText(p.getName());
							if (p.getImage() != null && p.getImage().getSquare() != null) {
								img.setImageResource(p.getImage().getSquare());
                                image_content.setVisibility(View.VISIBLE);
                            }
                            else
                                image_content.setVisibility(View.GONE);
							convertView.setTag(p);
						} else {
							// Trivia rows follow the puzzle rows
							TriviaDetailEntity p = triviaData.get(childPosition - (puzzleData != null ? puzzleData.size() : 0));
							name.setText(p.getName());
							if (p.getIntroImage() != null && p.getIntroImage().getSquare() != null) {
                                img.setImageResource(p.getIntroImage().getSquare());
                                image_content.setVisibility(View.VISIBLE);
                            }
                            else
                                image_content.setVisibility(View.GONE);
                            convertView.setTag(p);
						}
					} else
					if (groupPosition >= idDescription && groupPosition < idDescription+itemEntity.getDescriptionsEntity().size()) {
                        convertView = mLayoutInflater.inflate(R.layout.item_details_contentlistview_description, parent, false);
                        WebView webView = (WebView) convertView.findViewById(R.id.descriptionContent);
                        HtmlHelper.initVebView(webView);
                        // Descriptions start at group 1, right after the introduction, so group 2
                        // shows description index 1.
                        HtmlHelper.addTeamColor(webView, itemEntity.getDescriptionsEntity().get(groupPosition - 1).getDescription());                        
                   }

                return convertView;
            }


            @Override
            public boolean hasStableIds() {
                    // Ids are plain positions, and those move whenever refreshList rebuilds the
                    // headers.
                    return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                    return true;
            }

            private class HeaderRow {
                    private TextView text;
            }

}
