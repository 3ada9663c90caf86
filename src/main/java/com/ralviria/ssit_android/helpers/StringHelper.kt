/*
 * Splits a camel-case string into words and capitalizes only the first, so "stateroomComment"
 * becomes "Stateroom Comment".
 */
package com.ralviria.ssit_android.helpers

import org.apache.commons.lang3.StringUtils

class StringHelper {

     fun toTitleCase(strValue: String?): String? {
           val titleCase: String? = StringUtils.capitalize(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(strValue), " "))
           return titleCase
    }
}
