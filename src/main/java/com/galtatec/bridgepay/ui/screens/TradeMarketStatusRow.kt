/*
 * Renders one full-width row that shows the market state from the TradeStatus held by the class,
 * for use inside a lazy list. The label text comes from string resources, chosen by marketStatus
 * and falling back to marketOpen. The marker glyph, text color and background tint follow
 * marketOpen alone. An extra badge is added on the right only when the status is not live.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.TradeStatus

internal class TradeMarketStatusRow(private val status: TradeStatus) {
  @Composable
  operator fun invoke(
    item: LazyItemScope,
  ) {
    // Special market states take precedence over the plain open/closed label.
    val text =
        when (status.marketStatus) {
          "weekend" -> stringResource(R.string.trade_market_weekend)
          "holiday" -> stringResource(R.string.trade_market_holiday)
          "after_hours" -> stringResource(R.string.trade_market_after_hours)
          else ->
            stringResource(
              if (status.marketOpen) {
                // Reached only when marketStatus matches none of the three strings above, so any
                // unrecognized value falls back to the open or closed label.
                R.string.trade_market_open
              } else {
                R.string.trade_market_closed
              },
            )
        }
    Row(
      modifier =
          Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // weight(1f) lets this label box take whatever width the optional badge leaves, while the
      // badge keeps its own size.
      Box(
        modifier =
            Modifier
              .weight(1f)
              .clip(RoundedCornerShape(12.dp))
              .background(
                (if (status.marketOpen) {
                  // The tint and the text color follow marketOpen, not marketStatus, so "weekend"
                  // with marketOpen true shows the weekend label with the open marker and color.
                  Up
                } else {
                  Down
                }).copy(alpha = 0.12f),
              )
              .padding(14.dp),
      ) {
        // Shows a filled circle when open and a hollow circle when closed, followed by the
        // resolved label.
        Text(
          text =
              "${if (status.marketOpen) {
                "\u25CF"
              } else {
                "\u25CB"
              }} $text",
          color =
              if (status.marketOpen) {
                Up
              } else {
                Down
              },
          fontWeight = FontWeight.SemiBold,
          fontSize = 13.sp,
        )
      }
      // When the status is live, no badge is composed, so the label box spans the full padded
      // width.
      if (!status.isLive) {
        Box(
          modifier =
              Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(Color(4292446740))
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
          Text(
            text = stringResource(R.string.trade_test_badge),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp,
          )
        }
      }
    }
  }
}
