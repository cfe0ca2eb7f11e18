/*
 * Provides a loading slot for Coil's SubcomposeAsyncImage. While the painter is in its Loading
 * state, it draws a circular progress indicator in the colour given at construction.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

private class LoadingSpinnerContent(
	private val celeste: Color,
) : @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading) -> Unit {
	/**
	 * Only the colour is used. The scope and Loading state arguments are ignored.
	 */
	@Composable
	override fun invoke(
		scope: SubcomposeAsyncImageScope,
		state: AsyncImagePainter.State.Loading,
	) {
		// A 24 dp padding on each side of a 30 dp spinner gives a 78 dp square.
		CircularProgressIndicator(
			modifier = Modifier.padding(24.dp).size(30.dp),
			color = celeste,
		)
	}
}
