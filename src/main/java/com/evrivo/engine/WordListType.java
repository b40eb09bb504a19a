/*
 * Maps the native engine's integer word list codes to enum constants. fromNativeCode looks up
 * exact codes and sends any other code from 256 to 511 to FullTextSearchBase; every remaining code
 * becomes Unknown. toNativeCode gives the reverse mapping, and fromNativeCode uses it for the
 * range bounds. toString gives readable labels for three types.
 */
package com.evrivo.engine;

/**
 * Object for definition several word list types
 * 
 */
public enum WordListType {

    /**
     * The declaration order does not match the native codes; for example, FullTextSearchBase has
     * ordinal 6 but code 256, so ordinal() must not be sent to native code.
     */
    eWordListType_Unknown,
    eWordListType_Dictionary,
    eWordListType_Catalog,
    eWordListType_AdditionalInfo,
    eWordListType_RegularSearch,
    eWordListType_Sound,
    eWordListType_FullTextSearchBase,
    eWordListType_FullTextSearchHeadword,
    eWordListType_FullTextSearchContent,
    eWordListType_FullTextSearchTranslation,
    eWordListType_FullTextSearchExample,
    eWordListType_FullTextSearchDefinition,
    eWordListType_FullTextSearchPhrase,
    eWordListType_FullTextSearchLast,
    eWordListType_Hidden,
    eWordListType_DictionaryForSearch,
    eWordListType_MorphologyBaseForm,
    eWordListType_MorphologyInflectionForm;

    public static WordListType fromNativeCode(int nativeId) {
        switch (nativeId) {
        case 0:
            return eWordListType_Unknown;
        case 1:
            return eWordListType_Dictionary;
        case 2:
            return eWordListType_Catalog;
        case 3:
            return eWordListType_AdditionalInfo;
        case 4:
            return eWordListType_RegularSearch;
        case 5:
            return eWordListType_Sound;
        case 256:
            return eWordListType_FullTextSearchBase;
        case 257:
            return eWordListType_FullTextSearchHeadword;
        case 258:
            return eWordListType_FullTextSearchContent;
        case 259:
            return eWordListType_FullTextSearchTranslation;
        case 260:
            return eWordListType_FullTextSearchExample;
        case 261:
            return eWordListType_FullTextSearchDefinition;
        case 262:
            return eWordListType_FullTextSearchPhrase;
        case 511:
            return eWordListType_FullTextSearchLast;
        case 512:
            return eWordListType_Hidden;
        case 513:
            return eWordListType_DictionaryForSearch;
        case 514:
            return eWordListType_MorphologyBaseForm;
        case 515:
            return eWordListType_MorphologyInflectionForm;

        default:
            // Example: code 300 matches no case, lies between 256 and 511, and so becomes
            // FullTextSearchBase; codes 600 and -1 become Unknown.
            if ((nativeId >= eWordListType_FullTextSearchBase.toNativeCode())
                    && (nativeId <= eWordListType_FullTextSearchLast.toNativeCode())) {
                return eWordListType_FullTextSearchBase;
            } else {
                return eWordListType_Unknown;
            }
        }
    }

    /**
     * Only some constants have a case here. The others, such as FullTextSearchHeadword, fall
     * through to 0, the same code as Unknown, so this method cannot be relied on as a full reverse
     * of fromNativeCode.
     */
    private int toNativeCode() {
        switch (this) {
        case eWordListType_Unknown:
            return 0;
        case eWordListType_Dictionary:
            return 1;
        case eWordListType_Catalog:
            return 2;
        case eWordListType_AdditionalInfo:
            return 3;
        case eWordListType_RegularSearch:
            return 4;
        case eWordListType_Sound:
            return 5;
        case eWordListType_FullTextSearchBase:
            return 256;
        case eWordListType_FullTextSearchLast:
            return 511;
        case eWordListType_Hidden:
            return 512;
        case eWordListType_DictionaryForSearch:
            return 513;
        case eWordListType_MorphologyBaseForm:
            return 514;
        case eWordListType_MorphologyInflectionForm:
            return 515;
        }
        return 0;
    }

    @Override
    public String toString() {
        String res = null;
        // Dictionary, Catalog and AdditionalInfo get fixed labels; every other constant returns
        // its name(), for example "eWordListType_Sound".
        switch (this) {
        case eWordListType_Dictionary:
            res = "Dictionary";
            break;
        case eWordListType_Catalog:
            res = "Parasebook";
            break;
        case eWordListType_AdditionalInfo:
            res = "Additional info";
            break;
        default:
            res = name();
            break;
        }
        return res;
    }
}
