// The engine passes ShowWebView a script such as ShowMessage('Hello'), which the web view runs once
// this page has finished loading.
function ShowMessage(Text)
{
	document.getElementById("Message").textContent = Text;
}
