/*
 * Provides fixed composable lambdas for the profile service screen: its title, a back arrow icon,
 * a list loading spinner, a validate label and a preview. Because they are vals of an object, each
 * lambda is created once and shared by every use.
 */
package com.zalrolin.healthcall.healthcall.ui.views.profileService

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalrolin.healthcall.healthcall.R

internal object ComposableSingletonsProfileServiceView {
    val title: @Composable () -> Unit = {
        Text(stringResource(R.string.profile_service_title))
    }
    val backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.arrow_back),
            contentDescription = stringResource(R.string.back_button_description),
        )
    }
    /**
     * The LazyItemScope receiver means this can only be called as a lazy list item's content, and
     * the 16 dp padding keeps the spinner away from the item edges.
     */
    val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(Modifier.padding(16.dp))
    }
    val validateLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.validate),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }
    /**
     * Passes three remembered no-op lambdas so the view can render without any real callbacks.
     */
    val preview: @Composable () -> Unit = {
        ProfileServiceView(
            remember { {  } },
            remember { {  } },
            remember { {  } },
        )
    }
}
