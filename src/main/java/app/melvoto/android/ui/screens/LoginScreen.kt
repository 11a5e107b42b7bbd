/*
 * Draws the sign-in screen and runs the sign-in request. LoginScreen keeps the server address,
 * username, password, loading flag, error text and a shake offset in remembered state, and passes
 * them to LoginField rows and a submit box. loginScreenAction takes those same state holders and
 * does nothing while a request is running or while the username is blank or the password is empty.
 * Otherwise it stores the server, logs in through Api, saves the token through Prefs and calls
 * onSignedIn. On failure it writes a readable message into the error state and shakes the form
 * card.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.melvoto.android.data.Api
import app.melvoto.android.data.friendly
import app.melvoto.android.data.Prefs
import app.melvoto.android.ui.components.GridPaper
import app.melvoto.android.ui.components.Sparkles
import app.melvoto.android.ui.components.brutal
import app.melvoto.android.ui.components.brutalCapsule
import app.melvoto.android.ui.components.pressable
import app.melvoto.android.ui.components.OutlinedText
import app.melvoto.android.ui.components.SpeechBubble
import app.melvoto.android.ui.components.MascotKind
import app.melvoto.android.ui.components.Mascot
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.semi
import app.melvoto.android.ui.theme.medium

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(onSignedIn: () -> Unit) {
  val username = remember { mutableStateOf("") }
  val password = remember { mutableStateOf("") }
  var showPw by remember { mutableStateOf(false) }
  val loading = remember { mutableStateOf(false) }
  val error = remember { mutableStateOf<String?>(null) }
  // Read from the stored address once, on first composition. Later edits stay local until
  // loginScreenAction writes the value back.
  val server = remember { mutableStateOf(Prefs.serverURL) }
  // Horizontal offset of the form card in dp. It rests at 0, and the graphicsLayer below
  // multiplies it by density to get pixels.
  val shake = remember { Animatable(0f) }
  val scope = rememberCoroutineScope()
  val focus = LocalFocusManager.current

  Box(Modifier.fillMaxSize()) {
    GridPaper(V.sky)
    Box(Modifier.fillMaxSize()) { Sparkles() }

    Column(
      Modifier.fillMaxSize().verticalScroll(rememberScrollState()).systemBarsPadding().imePadding().padding(22.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Spacer(Modifier.height(18.dp))
      // logo stage
      Box(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().rotate(-2f).brutal(V.mustard, 28.dp, 6.dp, 3.dp).padding(22.dp), horizontalAlignment = Alignment.Start) {
          Text("MELVOTO", style = display(46))
          OutlinedText("ZA TATU", style = display(30))
          Spacer(Modifier.height(14.dp))
          SpeechBubble("Dobrodošao! Uloguj se 🎶")
          // This bottom gap leaves room for the two mascots, which are offset 40 and 44 dp below
          // the bottom edge of the stage box.
          Spacer(Modifier.height(64.dp))
        }
        Row(Modifier.align(Alignment.TopEnd).offset(6.dp, (-14).dp).rotate(8f).brutalCapsule(V.coral, 3.dp).padding(12.dp, 7.dp), verticalAlignment = Alignment.CenterVertically) {
          Text("● 24/7 U ETERU", style = display(12))
        }
        Mascot(MascotKind.PLJESKA, 140.dp, Modifier.align(Alignment.BottomEnd).offset(12.dp, 40.dp), true)
        Mascot(MascotKind.BUREK, 96.dp, Modifier.align(Alignment.BottomStart).offset((-8).dp, 44.dp).rotate(-8f), true)
      }
      // Pushes the form card below the mascots that hang out of the logo stage, so they don't
      // overlap it.
      Spacer(Modifier.height(64.dp))

      // card form
      Column(
        Modifier.fillMaxWidth().graphicsLayer { translationX = shake.value * density }.brutal(Color.White, 26.dp, 6.dp, 3.dp).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start,
      ) {
        Text("Prijava", style = display(26))
        // Every field edit also clears the error, so an old message disappears as soon as the user
        // changes any input.
        LoginField(Icons.Filled.Link, "Adresa servera", server.value, { server.value = it; error.value = null }, ImeAction.Next, KeyboardType.Uri, onNext = { focus.moveFocus(FocusDirection.Down) })
        LoginField(Icons.Filled.Person, "Korisničko ime", username.value, { username.value = it; error.value = null }, ImeAction.Next, KeyboardType.Text, onNext = { focus.moveFocus(FocusDirection.Down) })
        // isPassword is the inverse of showPw. The password is masked by default, and the trailing
        // eye button flips it.
        LoginField(Icons.Filled.Lock, "Lozinka", password.value, { password.value = it; error.value = null }, ImeAction.Done, KeyboardType.Password, isPassword = !showPw, onNext = LoginAction(focus, scope, server, password, username, loading, onSignedIn, shake, error),
          trailing = {
            Box(
              Modifier.size(36.dp).pressable(label = if (showPw) "Sakrij lozinku" else "Prikaži lozinku") { showPw = !showPw },
              contentAlignment = Alignment.Center,
            ) {
              Icon(if (showPw) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, null, tint = V.ink)
            }
          })
        // The empty-string fallback matters during the exit animation, because the content is
        // still drawn after error has become null.
        AnimatedVisibility(error.value != null, enter = scaleIn() + fadeIn()) {
          Text(error.value ?: "", modifier = Modifier.brutalCapsule(V.coral, 2.dp, 2.dp).padding(14.dp, 8.dp), style = body(14, bold))
        }
        // The coral fill uses the same test as the guard in loginScreenAction. For example, a
        // username of "  " with any password stays lavender, because blank usernames are refused.
        Box(Modifier.fillMaxWidth().height(60.dp).brutal(if (username.value.isNotBlank() && password.value.isNotEmpty()) V.coral else V.lavender, 20.dp, 5.dp, 3.dp).pressable(!loading.value, "Prijava", LoginAction(focus, scope, server, password, username, loading, onSignedIn, shake, error)), contentAlignment = Alignment.Center) {
          // While loading, the spinner replaces the label, so the box gives visual feedback in
          // place.
          if (loading.value) CircularProgressIndicator(Modifier.size(26.dp), color = V.ink, strokeWidth = 3.dp)
          else Text("IDEMO →", style = display(20))
        }
      }

      Spacer(Modifier.height(18.dp))
      Text(
        "Tvoj privatni Melvoto — tvoje pesme, tvoje plejliste, bez reklama.",
        modifier = Modifier.width(300.dp), style = body(14, semi), textAlign = TextAlign.Center,
      )
      Spacer(Modifier.height(24.dp))
    }
  }
}

/**
 * All state arrives as MutableState holders, so this function can read the current input and write
 * loading and error back into the screen's state from outside composition.
 */
fun loginScreenAction(focusManager: FocusManager, scope: CoroutineScope, server: MutableState<String>, password: MutableState<String>, username: MutableState<String>, loading: MutableState<Boolean>, onSignedIn: () -> Unit, shake: Animatable<Float, AnimationVector1D>, error: MutableState<String?>) {
  // A tap during a running request, a blank username or an empty password returns at once. The
  // password is not trimmed, so a password of only spaces still passes.
  if (loading.value || username.value.isBlank() || password.value.isEmpty()) return
  // loading is set to true before the coroutine starts, so a second call right away hits the guard
  // above. Clearing focus ends text editing before the request.
  focusManager.clearFocus(); loading.value = true; error.value = null
  scope.launch {
    // The finally block resets loading after both success and failure, so the submit box leaves
    // its spinner state even after onSignedIn has run.
    try {
      // The address is saved before the request, so it stays stored even if login throws.
      Prefs.serverURL = server.value
      // Only the username is trimmed. Surrounding spaces in the password are sent as typed.
      val res = Api.login(username.value.trim(), password.value)
      Prefs.signIn(res.token, res.username)
      onSignedIn()
    } catch (e: Exception) {
      error.value = e.friendly()
      // Each step takes 45 ms, so the card swings 14, -12, 9, -6 and 3 dp over 270 ms in total.
      // The sequence ends at 0, so the card settles back in place.
      for (t in listOf(14f, -12f, 9f, -6f, 3f, 0f)) shake.animateTo(t, tween(45))
    } finally { loading.value = false }
  }
}

/**
 * A single-line input drawn as a capsule: leading icon, a placeholder, the text field and an
 * optional trailing slot. Every keyboard action calls onNext.
 */
@Composable
private fun LoginField(icon: ImageVector, label: String, value: String, onChange: (String) -> Unit, imeAction: ImeAction, keyboardType: KeyboardType, isPassword: Boolean = false, onNext: () -> Unit, trailing: (@Composable () -> Unit)? = null) {
  Row(
    Modifier.fillMaxWidth().height(56.dp).brutalCapsule(V.lavender.copy(alpha = .6f).compositeOverWhite(), 3.dp, 2.5.dp).padding(start = 16.dp, end = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(icon, null, Modifier.size(20.dp), V.ink)
    Spacer(Modifier.width(10.dp))
    // weight(1f) lets the text area take the width left over after the icon, the spacer and the
    // trailing slot.
    Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
      // The placeholder sits under the transparent text field in the same Box. It shows only while
      // the value is empty, so it disappears with the first typed character.
      if (value.isEmpty()) Text(label, style = body(16, medium, V.faint))
      // onAny sends Next, Done and every other IME action to onNext. The chosen imeAction only
      // changes which key the keyboard shows.
      BasicTextField(
        value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), textStyle = body(16, semi),
        keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = { onNext() }), singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        cursorBrush = SolidColor(V.ink),
      )
    }
    // Without a trailing slot the row ends at the text field, and only the 8 dp end padding
    // follows it.
    if (trailing != null) trailing()
  }
}

// Blends a translucent color onto a white background, giving an opaque result.
private fun Color.compositeOverWhite(): Color =
  Color(red * alpha + (1 - alpha), green * alpha + (1 - alpha), blue * alpha + (1 - alpha))
