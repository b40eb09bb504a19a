// Tap-to-translate for the entry page. The renderer wraps words in <c> and text in
// <span class="S<n>">, where n is the index of the text style; Android.translate(word, "S<n>")
// looks the word up in the language of that style.

function styleOf(node) {
	for (; node && node.nodeType == 1; node = node.parentNode) {
		if (/^S\d+$/.test(node.className)) return node.className;
	}
	return null;
}

// Word under the tap when the text is not split into <c> words.
function wordAt(x, y) {
	var range = document.caretRangeFromPoint ? document.caretRangeFromPoint(x, y) : null;
	if (!range || range.startContainer.nodeType != 3) return null;
	var text = range.startContainer.data, start = range.startOffset, end = start;
	var letter = /[^\s.,;:!?()\[\]{}"\u00ab\u00bb\u201c\u201d\/]/;
	while (start > 0 && letter.test(text.charAt(start - 1))) start--;
	while (end < text.length && letter.test(text.charAt(end))) end++;
	return start < end ? text.substring(start, end) : null;
}

document.addEventListener("click", function (event) {
	var wordNode = null;
	for (var node = event.target; node && node.nodeType == 1; node = node.parentNode) {
		// Links, sounds, pictures and show/hide heads handle their own taps.
		if (node.hasAttribute("href") || node.hasAttribute("onclick")) return;
		if (wordNode == null && node.tagName.toLowerCase() == "c") wordNode = node;
	}
	// A tap on the <c> itself takes the style of the text inside it.
	var target = event.target;
	if (target == wordNode) target = wordNode.querySelector("span[class^='S']") || target;
	var style = styleOf(target);
	var word = wordNode ? wordNode.textContent : wordAt(event.clientX, event.clientY);
	if (style != null && word != null && word.replace(/\s+/g, "").length > 0) {
		Android.translate(word.replace(/^\s+|\s+$/g, ""), style);
	}
}, false);
