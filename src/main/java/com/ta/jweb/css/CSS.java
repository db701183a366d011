/*
 * Collects CSS property names as string constants, grouped by topic, so code can refer to a
 * property without spelling its name. Interface members are implicitly public, static and final,
 * so each is a fixed constant even though final is not written. Callers compare against them with
 * equals, as Tile.setStyle does with WIDTH, so a style name must be passed in the same lowercase,
 * hyphenated form to match.
 */
package com.ta.jweb.css;

public interface CSS {
	
	/* ==========================================================================================
	 * Font
	 * ========================================================================================*/
	public static String FONT_FAMILY = "font-family";
	/**
	 * Relative sizes such as percentages scale against the parent element's font size.
	 */
	public static String FONT_SIZE = "font-size";
	public static String FONT_SIZE_ADJUST = "font-size-adjust";
	public static String FONT_STRETCH  ="font-stretch";
	public static String FONT_STYLE = "font-style";
	public static String FONT_VARIANT = "font-variant";
	public static String FONT_WEIGHT = "font-weight";
	/**
	 * Shorthand that sets style, variant, weight, size, line height and family in one value,
	 * resetting any longhands it leaves out.
	 */
	public static String FONT = "font";	

	/**
	 * Spacing values add to the normal gap between letters or words; negative values tighten it.
	 */
	public static String LETTER_SPACING = "letter-spacing";
	public static String TEXT_ALIGN = "text-align";
	public static String TEXT_DECORATION = "text-decoration";
	public static String TEXT_SHADOW = "text-shadow";
	public static String TEXT_TRANSFORM = "text-transform";
	public static String TEXT_INDENT = "text-indent";
	public static String WORD_SPACING = "word-spacing";
	
	/* ==========================================================================================
	 * Background
	 * ========================================================================================*/

	public static String BACKGROUND_ATTACHMENT = "background-attachment";
	/**
	 * The tiles write background-color inline in their markup rather than through this constant.
	 */
	public static String BACKGROUND_COLOR = "background-color";
	public static String BACKGROUND_IMAGE = "background-image";
	public static String BACKGROUND_POSITION = "background-position";		
	public static String BACKGROUND_REPEAT = "background-repeat";
	/**
	 * Shorthand that combines the five background properties above into one declaration.
	 */
	public static String BACKGROUND = "background";
	
	/* ==========================================================================================
	 * Text
	 * ========================================================================================*/
	
	public static String COLOR = "color";

	/* ==========================================================================================
	 * Box
	 * ========================================================================================*/

	public static String MARGIN_BOTTOM = "margin-bottom";
	/**
	 * Margins may be negative; paddings may not.
	 */
	public static String MARGIN_LEFT = "margin-left";
	public static String MARGIN_RIGHT = "margin-right";
	public static String MARGIN_TOP = "margin-top";
	/**
	 * Shorthand taking one to four values, e.g. "1px 2px" sets top and bottom to 1px and left and
	 * right to 2px; padding works the same way.
	 */
	public static String MARGIN = "margin";
	public static String PADDING_BOTTOM = "padding-bottom";
	public static String PADDING_LEFT = "padding-left";
	public static String PADDING_RIGHT = "padding-right";	
	public static String PADDING_TOP = "padding-top";
	public static String PADDING = "padding";

	/* ==========================================================================================
	 * Border
	 * ========================================================================================*/

	public static String BORDER_BOTTOM_WIDTH = "border-bottom-width";
	/**
	 * Each side shorthand takes width, style and colour for one edge, as the tiles' inline borders
	 * do with "1px solid" plus a colour.
	 */
	public static String BORDER_BOTTOM = "border-bottom";
	public static String BORDER_COLOR = "border-color";
	public static String BORDER_LEFT_WIDTH = "border-left-width";
	public static String BORDER_LEFT = "border-left";
	public static String BORDER_RIGHT_WIDTH = "border-right-width";
	public static String BORDER_RIGHT = "border-right";
	public static String BORDER_STYLE = "border-style";
	public static String BORDER_TOP_WIDTH = "border-top-width";
	public static String BORDER_TOP = "border-top";
	/**
	 * Sets the same width, style and colour on all four edges; a border is drawn only if its style
	 * is not none.
	 */
	public static String BORDER = "border";
	
	/* ==========================================================================================
	 * Lists
	 * ========================================================================================*/

	public static String LIST_STYLE_TYPE = "list-style-type";
	/**
	 * The list properties apply to elements displayed as list items.
	 */
	public static String LIST_STYLE_IMAGE = "list-style-image";
	public static String LIST_STYLE_POSITION = "list-style-position";
	public static String LIST_STYLE = "list-style";

	/**
	 * Controls whether spaces and line breaks collapse and whether lines wrap; it is grouped here
	 * beside the list properties.
	 */
	public static String WHITE_SPACE = "white-space";
	
	/* ==========================================================================================
	 * Outline
	 * ========================================================================================*/
	
	public static String CLIP = "clip";
	/**
	 * Names the pointer shown on hover; the tiles set it inline to pointer on their clickable
	 * parts.
	 */
	public static String CURSOR = "cursor";
	public static String OUTLINE_WIDTH = "outline-width";
	public static String OUTLINE_STYLE = "outline-style";
	public static String OUTLINE_COLOR = "outline-color";
	public static String OUTLINE = "outline";
	/**
	 * Decides whether content outside the box is clipped; the tiles set it to hidden on the outer
	 * div so that parts placed below the edge stay out of view.
	 */
	public static String OVERFLOW = "overflow";
	/**
	 * Hidden keeps the element's layout space, unlike display none; Tile's hideControls and
	 * showControls toggle this property on the client.
	 */
	public static String VISIBILITY = "visibility";
	
	/* ==========================================================================================
	 * Generated content
	 * ========================================================================================*/

	public static String CONTENT = "content";
	/**
	 * The counters work with the content property, which inserts generated text in before and
	 * after pseudo-elements.
	 */
	public static String COUNTER_RESET  = "counter-reset";
	public static String COUNTER_INCREMENT  = "counter-increment";
	public static String MARKER_OFFSET  = "marker-offset";
	public static String QUOTES = "quotes";

	/* ==========================================================================================
	 * Positioning
	 * ========================================================================================*/
	
	public static String BOTTOM = "bottom";
	/**
	 * Moves an element below earlier floats on the given side.
	 */
	public static String CLEAR = "clear";
	public static String DIRECTION = "direction";
	/**
	 * The value none removes the element from layout entirely.
	 */
	public static String DISPLAY = "display";
	public static String FLOAT = "float";
	public static String HEIGHT = "height";
	public static String LINE_HEIGHT = "line-height";
	public static String LEFT = "left";
	public static String MAX_HEIGHT = "max-height";
	public static String MAX_WIDTH = "max-width";
	public static String MIN_HEIGHT = "min-height";
	public static String MIN_WIDTH = "min-width";
	/**
	 * The top, right, bottom and left offsets take effect only on positioned elements; the tiles
	 * use absolute positioning throughout.
	 */
	public static String POSITION = "position";
	public static String RIGHT = "right";
	public static String TOP = "top";
	public static String UNICODE_BIDI = "unicode-bidi";
	public static String VERTICAL_ALIGN = "vertical-align";
	public static String WIDTH = "width";
	/**
	 * Orders overlapping positioned elements, with higher values in front, as with the maximize
	 * icon at 100.
	 */
	public static String Z_INDEX = "z-index";
	
    /* ==========================================================================================
	 * Table
	 * ========================================================================================*/

	public static String BORDER_COLLAPSE = "border-collapse";
	/**
	 * Border spacing applies only while border-collapse is separate.
	 */
	public static String BORDER_SPACING = "border-spacing";
	public static String CAPTION_SIDE = "caption-side";
	public static String EMPTY_CELLS = "empty-cells";
	public static String SPEAK_HEADER = "speak-header";
	public static String TABLE_LAYOUT = "table-layout";
	
    /* ==========================================================================================
	 * Aural style sheets
	 * ========================================================================================*/

	public static String SPEAK = "speak";
	/**
	 * The aural properties below control how content is spoken by speech renderers, not how it is
	 * drawn on screen.
	 */
	public static String PAUSE_BEFORE = "pause-before";
	public static String PAUSE_AFTER = "pause-after";
	/**
	 * Pause and cue are shorthands for their before and after values, so a single value sets both.
	 */
	public static String PAUSE = "pause";
	public static String CUE_BEFORE = "cue-before";
	public static String CUE_AFTER = "cue-after";
	public static String CUE = "cue";
	public static String PLAY_DURING = "play-during";
	/**
	 * Azimuth and elevation place the voice in space around the listener.
	 */
	public static String AZIMUTH = "azimuth";
	public static String ELEVATION = "elevation";
	public static String SPEECH_RATE = "speech-rate";
	public static String VOICE_FAMILY = "voice-family";
	public static String PITCH = "pitch";
	public static String PITCH_RANGE = "pitch-range";
	public static String STRESS = "stress";
	public static String RICHNESS = "richness";
	public static String SPEAK_PUNCTUATION = "speak-punctuation";
	public static String SPEAK_NUMERAL = "speak-numeral";
}
