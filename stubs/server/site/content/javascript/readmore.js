function readMore(id) { document.getElementById(id).style.display = "block"; }
