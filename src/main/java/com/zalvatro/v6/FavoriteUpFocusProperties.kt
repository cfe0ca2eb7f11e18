/*
 * Focus properties for a list item: only the item at index 0 sends up-navigation to
 * favoriteFocusRequester, while other items keep default behaviour.
 */
package com.zalvatro.v6

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FavoriteUpFocusProperties(private val index: Int, private val favoriteFocusRequester: FocusRequester) : Function1<FocusProperties, Unit> {
    override fun invoke(props: FocusProperties) {
        if (index == 0) props.up = favoriteFocusRequester
    }
}
