/*
 * Shows the "words" string list from the intent as plain list rows. Taps go to a
 * SimilarItemClickListener that holds this activity and so can read list and indices.
 */
package com.evrivo.oald;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;

import java.util.List;

/**
 * Lists the words given as the "words" extra; a tap opens the word's article.
 */
public class SimilarItemsActivity extends ThemeActivity
{
	ListView list;

	/**
	 * Sub-index of each row. No caller passes them, so it stays null and every row opens with -1.
	 */
	List indices;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.similar_items_activity);
		list = (ListView)findViewById(R.id.list);
		// The adapter uses the intent's list directly with the platform's one-line row layout, so
		// each row shows one word's text.
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, getIntent().getStringArrayListExtra("words")));
		list.setOnItemClickListener(new SimilarItemClickListener(this));
	}
}
