// Plain marker map shared by map.html and job_map.html: marker images placed over a plain
// background, scaled to the bounds of the points. No tiles, no network.
function param(name) {
    var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}

function place(points) {
    var map = document.getElementById('map');
    map.innerHTML = '';
    points = points.filter(function (p) { return p.lat != null && p.lng != null; });
    if (!points.length) return;
    var k = Math.cos(points[0].lat * Math.PI / 180);
    var xs = points.map(function (p) { return p.lng * k; });
    var ys = points.map(function (p) { return -p.lat; });
    var minX = Math.min.apply(null, xs), maxX = Math.max.apply(null, xs);
    var minY = Math.min.apply(null, ys), maxY = Math.max.apply(null, ys);
    var span = Math.max(maxX - minX, maxY - minY) || 1;
    var size = Math.min(map.clientWidth, map.clientHeight) * 0.7;
    points.forEach(function (p, i) {
        var img = document.createElement('img');
        img.src = p.icon;
        img.className = 'marker';
        img.style.left = (map.clientWidth / 2 + (xs[i] - (minX + maxX) / 2) / span * size) + 'px';
        img.style.top = (map.clientHeight / 2 + (ys[i] - (minY + maxY) / 2) / span * size) + 'px';
        map.appendChild(img);
    });
}

// The app's bridge: load() once the page is ready, keyError() when no map key was given.
window.onload = function () {
    if (!window.jsInterface) return;
    var key = param('mapKey');
    if (!key || key === 'null') jsInterface.keyError();
    jsInterface.load();
};
