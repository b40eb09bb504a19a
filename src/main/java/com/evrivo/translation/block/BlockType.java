/*
 * Kinds of block that renderers switch on to pick how each block is written; several kinds match a
 * Block subclass that the renderers cast to.
 */
package com.evrivo.translation.block;

public enum BlockType {
    BlockTypeText,
    BlockTypePhonetic,
    EBlockTypeLink,
    EBlockTypeImage,
    EBlockTypeSound,
    EBlockTypeTable,
    EBlockTypeTableRow,
    EBlockTypeTableColumn,
    EBlockTypeParagraph,
    EBlockTypeLabel,
    EBlockTypeHide,
    EBlockTypeHideControl,
    EBlockTypeInvisibleSeparator,
    EBlockTypeTest,
    EBlockTypeTestInput,
    EBlockTypeTestToken,
    EBlockPopupImage,
    EBlockUrl,
    EUiElement,
    EBlockPopupArticle,
    EInfoBlock
}
