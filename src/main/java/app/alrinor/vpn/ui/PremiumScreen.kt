/*
 * Renders the premium purchase screen from a UiState snapshot and reports taps through three
 * callbacks. PremiumScreen stacks a header, FeatureCard, the plan area, an optional error, a
 * payment note and the purchase button in one scrolling column. PlansRow turns each BillingPlan
 * into a PlanCard and maps a tap on it to onSelectPlan with that plan's id. PlanCard picks its
 * border and background from its selected and best flags, and builds its labels with planMonths
 * and formatPrice. Selection lives in the caller: a tile looks selected only once the caller's
 * state carries its id in selectedPlanId.
 */
package app.alrinor.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.alrinor.vpn.R
import app.alrinor.vpn.api.dto.BillingPlan
import app.alrinor.vpn.ui.theme.Brand

/**
 * Premium / pricing screen. Shows the two feature blocks, a row of plan tiles (duration + price),
 * a payment note and the purchase button. Without plans it shows a loading indicator while loading,
 * otherwise an error message in place of the tiles.
 */
@Composable
fun PremiumScreen(
    state: UiState,
    onClose: () -> Unit,
    onSelectPlan: (String) -> Unit,
    onGetPremium: () -> Unit,
) {
    // statusBarsPadding sits before verticalScroll, so the inset stays fixed outside the scrolling
    // area. The horizontal padding comes after the scroll, so it applies to the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brand.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ---- header: title + close ----
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the title all width the close button leaves, which pushes the
            // button to the end of the row.
            Text(
                text = stringResource(R.string.premium_title),
                color = Brand.gold,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // clip comes before background and clickable, so both the fill and the touch ripple
            // follow the 40 dp circle. The test tag lets UI tests find the button.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Brand.surfaceElevated)
                    .clickable(onClick = onClose)
                    .testTag(PremiumScreenTags.CloseButton),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "✕", color = Brand.textPrimary, fontSize = 16.sp)
            }
        }

        // ---- feature block ----
        FeatureCard()

        Spacer(Modifier.height(16.dp))

        // ---- plans row / empty-state ----
        if (state.premiumPlans.isNotEmpty()) {
            // Plans take precedence over the loading flag: tiles stay visible while premiumLoading
            // is true if a list is already present. The spinner shows only for an empty list.
            PlansRow(
                plans = state.premiumPlans,
                selectedPlanId = state.selectedPlanId,
                onSelect = onSelectPlan,
            )
        } else if (state.premiumLoading) {
            // The fixed 120 dp height reserves room while plans load, so the note and button below
            // keep their place.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .testTag(PremiumScreenTags.PlansLoading),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Brand.blue, strokeWidth = 2.dp)
            }
        } else {
            // No plans and not loading: show the error message instead of the tiles.
            Text(
                text = stringResource(R.string.premium_plans_error),
                color = Brand.textMuted,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
            )
        }
        // This error is independent of the branch above. It can show under the plan tiles or
        // together with the generic plans-error text. It holds a string resource id and is
        // resolved here.
        state.premiumErrorRes?.let { res ->
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(res),
                color = Brand.error,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.premium_payment_note),
            color = Brand.textMuted,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
        )

        Spacer(Modifier.height(16.dp))
        // The button is disabled while premiumLoading is true, so onGetPremium cannot fire during
        // a load. enabled does not look at selectedPlanId, and the callback receives no plan id.
        Button(
            onClick = onGetPremium,
            enabled = !state.premiumLoading,
            colors = ButtonDefaults.buttonColors(
                containerColor = Brand.gold,
                contentColor = Brand.blueDarkest,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .testTag(PremiumScreenTags.GetPremiumButton),
        ) {
            // The spinner replaces the label inside the same 52 dp button, so the button keeps its
            // size while loading.
            if (state.premiumLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Brand.blueDarkest,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = stringResource(R.string.premium_cta),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        Spacer(Modifier.height(24.dp))
    }
}

/** The two feature blocks: speed and security, each a title with a body text. */
@Composable
private fun FeatureCard() {
    // Clipping before background rounds the fill, and padding after background keeps the 16 dp
    // inset inside the coloured card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Brand.surface)
            .padding(16.dp),
    ) {
        Text(
            text = stringResource(R.string.premium_feat_speed_title),
            color = Brand.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.premium_feat_speed_body),
            color = Brand.textMuted,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.premium_feat_secure_title),
            color = Brand.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.premium_feat_secure_body),
            color = Brand.textMuted,
            fontSize = 13.sp,
        )
    }
}

/** Horizontal row of equally wide plan tiles. */
@Composable
private fun PlansRow(
    plans: List<BillingPlan>,
    selectedPlanId: String?,
    onSelect: (String) -> Unit,
) {
    // Each tile gets weight(1f), so the width left after the 6 dp gaps is split evenly. For
    // example, a 328 dp row with three plans leaves 316 dp, about 105.3 dp per tile. Top alignment
    // lines up tiles of differing height at their top edges.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null selectedPlanId marks no tile as selected, and plans sharing an id would all show
        // as selected. Each lambda captures its own plan.id for onSelect.
        plans.forEach { plan ->
            PlanCard(
                plan = plan,
                selected = plan.id == selectedPlanId,
                onSelect = { onSelect(plan.id) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/** One plan tile: duration (months) big, term label, price, device limit; a flag on the best one. */
@Composable
private fun PlanCard(
    plan: BillingPlan,
    selected: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier,
) {
    // selected is checked first, so a selected best plan gets the blue border instead of gold; its
    // badge still shows.
    val borderColor = when {
        selected -> Brand.blue
        plan.isBest -> Brand.gold
        else -> Brand.outline
    }
    // The border thickens from 1 dp to 2 dp only for the selected tile.
    val borderWidth = if (selected) 2.dp else 1.dp
    val bg = when {
        // A 12 % alpha blue tint marks the selected tile and overrides the best-plan background.
        selected -> Brand.blue.copy(alpha = 0.12f)
        plan.isBest -> Brand.surfaceElevated
        else -> Brand.surface
    }
    // The outer Box takes the caller's modifier, which carries the row weight. It lets the
    // best-plan badge be layered over the tile's top edge.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The months figure comes from planMonths: periodMonths when positive, else durationDays
        // rounded to the nearest 30 days. For example, 90 days gives (90+15)/30 = 3 and 44 days
        // gives 59/30 = 1. clickable comes before padding, so the whole tile, padding included,
        // takes taps. The border is drawn over the background, and the test tag embeds the plan
        // id.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(bg)
                .border(borderWidth, borderColor, RoundedCornerShape(14.dp))
                .clickable(onClick = onSelect)
                .padding(horizontal = 2.dp, vertical = 14.dp)
                .testTag(PremiumScreenTags.planCard(plan.id)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Big number = months, with the months label under it.
            Text(
                text = planMonths(plan).toString(),
                color = Brand.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
            )
            Text(
                text = stringResource(R.string.premium_months),
                color = Brand.textMuted,
                fontSize = 11.sp,
                maxLines = 1,
            )
            Spacer(Modifier.height(4.dp))
            // Whole prices drop their decimals, so 299.0 RUB shows as "299₽" (see formatPrice).
            Text(
                text = formatPrice(plan),
                color = Brand.blue,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Spacer(Modifier.height(2.dp))
            // The device count is passed as the format argument of the premium_devices string.
            Text(
                text = stringResource(R.string.premium_devices, plan.maxDevices),
                color = Brand.textMuted,
                fontSize = 10.sp,
                maxLines = 1,
            )
        }
        // The badge is placed after the Column, so it draws on top of the tile. The -10 dp offset
        // lifts it to straddle the tile's top border.
        if (plan.isBest) {
            // small flag on the best-value plan
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = (-10).dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Brand.gold)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = stringResource(R.string.premium_best),
                    color = Brand.blueDarkest,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Display months for a plan: prefer [BillingPlan.periodMonths], else derived from `durationDays`
 * (rounded to whole 30-day months).
 */
private fun planMonths(plan: BillingPlan): Int =
    if (plan.periodMonths > 0) plan.periodMonths else (plan.durationDays + 15) / 30

/** Price label: whole amounts without decimals, the ₽ sign for RUB, otherwise the currency code after a space. */
private fun formatPrice(plan: BillingPlan): String {
    // Compares the price with its truncation to a Long. For example, 299.0 equals 299 and prints
    // as "299", while 299.5 fails the test and keeps its decimals.
    val amount = if (plan.priceRub == plan.priceRub.toLong().toDouble()) {
        plan.priceRub.toLong().toString()
    } else {
        // Non-whole amounts use Double.toString unchanged, so there is no rounding or fixed
        // decimal count.
        plan.priceRub.toString()
    }
    // The currency match ignores case, so "rub" also gets the sign attached directly. Other codes
    // follow after a space, so 4.99 with "USD" becomes "4.99 USD".
    val symbol = if (plan.currency.equals("RUB", ignoreCase = true)) "₽" else " ${plan.currency}"
    return "$amount$symbol"
}
