package com.torvibex.component.news;

import java.util.Comparator;

/**
 * Orders news articles by date, then by id when dates tie, so Collections.max picks the newest,
 * highest-id article.
 */
final class NewsDateComparator implements Comparator {

	@Override
	public int compare( Object lhs, Object rhs ) {
		final NewsArticle a = (NewsArticle) lhs;
		final NewsArticle b = (NewsArticle) rhs;
		int result = a.getDate().compareTo( b.getDate() );
		if(result == 0) {
			result = Integer.valueOf( a.getId() ).compareTo( Integer.valueOf(b.getId()) );
		}
		return result;
	}

}
