// Seeds the Parse server with the indoor-map library's data (README, "Parse server"): one project that
// matches the engine's sample building (stubs/server/data/building/sample01, floors F1 and F2), two more
// projects for the overview, genres, POIs per floor, footprints of one device, a location-sharing group,
// positioning data files, navigation photos and the ParseConfig keys. Rows are replaced on every run.
const URL = process.env.PARSE_URL || 'http://127.0.0.1:1337/parse';
const HEADERS = {'X-Parse-Application-Id': 'ipsmap', 'X-Parse-Master-Key': 'ipsmap-master'};

async function call(method, path, body, type) {
  const res = await fetch(URL + path, {
    method,
    headers: {...HEADERS, 'Content-Type': type || 'application/json'},
    body: body === undefined ? undefined : (type ? body : JSON.stringify(body)),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(method + ' ' + path + ': ' + JSON.stringify(json));
  return json;
}

const ptr = (className, objectId) => ({__type: 'Pointer', className, objectId});
const date = (iso) => ({__type: 'Date', iso});
const PROJECT = 'ipsSample01';
const DEVICE = 'ipsmap-demo-device';

const projects = [
  {objectId: PROJECT, name: 'Sample Hall', title: 'Sample Hall indoor map', buildingId: 'sample01',
    districtName: '鼓楼区', lat: 32.0602, lng: 118.7804, floorName: 'F1', navigationZoom: 19,
    gpsFloorlayer: 1, angle: 0, isWiFi: false, order: 1},
  {objectId: 'ipsSample02', name: 'Sample Annex', title: 'Sample Annex indoor map', buildingId: 'sample01',
    districtName: '鼓楼区', lat: 32.0618, lng: 118.7779, floorName: 'F1', navigationZoom: 19,
    gpsFloorlayer: 1, angle: 0, isWiFi: true, order: 2},
  {objectId: 'ipsSample03', name: 'River Clinic', title: 'River Clinic indoor map', buildingId: 'sample01',
    districtName: '建邺区', lat: 32.0345, lng: 118.7302, floorName: 'F1', navigationZoom: 18,
    gpsFloorlayer: 1, angle: 0, isWiFi: false, order: 3},
];

// isIcon genres are the search screen's icons (useMap ones filter the venue's regions by type/subtype);
// the others group POIs into tags. hot ones are the hot list.
const genres = [
  {objectId: 'genreFood', name: '美食', type: 'store', subtype: 'food', isIcon: true, useMap: true, hot: true, order: 1},
  {objectId: 'genreBooks', name: '书店', type: 'store', subtype: 'books', isIcon: true, useMap: true, hot: false, order: 2},
  {objectId: 'genreToilet', name: '卫生间', type: 'facility', subtype: 'toilet', isIcon: true, useMap: true, hot: true, order: 3},
  {objectId: 'genreLift', name: '电梯', type: 'transfer', subtype: 'elevator', isIcon: true, useMap: true, hot: false, order: 4},
  {objectId: 'genreCoffee', name: '咖啡', isIcon: false, useMap: false, hot: true, order: 5},
  {objectId: 'genreDesk', name: '服务台', isIcon: false, useMap: false, hot: false, order: 6},
  {objectId: 'genrePharmacy', name: '药房', isIcon: false, useMap: false, hot: true, order: 7},
  {objectId: 'genreHidden', name: '仓库', isIcon: false, useMap: false, hot: false, visible: false, order: 8},
];

const pois = [
  {objectId: 'poiCoffee', name: 'Coffee', floor: 'F1', latitude: 32.06005, longitude: 118.7803, genre: 'genreCoffee', order: 1, link: 'A101'},
  {objectId: 'poiDesk', name: 'Info Desk', floor: 'F1', latitude: 32.06020, longitude: 118.7802, genre: 'genreDesk', order: 2, link: 'desk'},
  {objectId: 'poiBooks', name: 'Books', floor: 'F1', latitude: 32.06035, longitude: 118.7805, genre: 'genreBooks', order: 3, link: 'A102'},
  {objectId: 'poiCorner', name: 'Coffee Corner', floor: 'F2', latitude: 32.06030, longitude: 118.7804, genre: 'genreCoffee', order: 4, link: 'B202'},
  {objectId: 'poiPharmacy', name: 'Pharmacy', floor: 'F2', latitude: 32.06005, longitude: 118.7805, genre: 'genrePharmacy', order: 5, link: 'B201'},
  {objectId: 'poiStore', name: 'Store Room', floor: 'F2', latitude: 32.06035, longitude: 118.7803, genre: 'genreHidden', order: 6, link: 'B203'},
];

// 35 visits of one device over three days: more than one page (30) of footprints.
function footprints() {
  const places = [['Coffee', 'F1'], ['Books', 'F1'], ['Pharmacy', 'F2'], ['Restroom', 'F2'], ['Info Desk', 'F1']];
  const rows = [];
  for (let i = 0; i < 35; i++) {
    const day = 1 + Math.floor(i / 12);
    const enter = new Date(Date.UTC(2026, 11, day, 1 + (i % 12), 5));
    const minutes = 5 + (i % 7) * 3;
    const [region, floor] = places[i % places.length];
    rows.push({objectId: 'visit' + String(i + 1).padStart(2, '0'), project: ptr('MappingProject', PROJECT),
      deviceId: DEVICE, locationRegion: region, locationRegions: [region], floorName: floor,
      enterAt: date(enter.toISOString()), leaveAt: date(new Date(enter.getTime() + minutes * 60000).toISOString()),
      lonLat: '118.7803,32.0601', durationTime: minutes * 60000,
      userDescription: 'Sample Hall ' + floor + ' ' + region, phoneNumber: '13800000000'});
  }
  return rows;
}

async function replace(className, rows) {
  const old = await call('GET', '/classes/' + className + '?limit=1000&keys=objectId');
  for (const row of old.results) await call('DELETE', '/classes/' + className + '/' + row.objectId);
  for (const row of rows) await call('POST', '/classes/' + className, row);
}

async function main() {
  await replace('POIGenre', genres);
  await replace('MappingProject', projects);
  await call('PUT', '/classes/MappingProject/' + PROJECT,
    {genre: {__op: 'AddRelation', objects: genres.map((g) => ptr('POIGenre', g.objectId))}});
  await replace('POI', pois.map((p) => ({...p, project: ptr('MappingProject', PROJECT), genre: ptr('POIGenre', p.genre)})));
  await replace('Background', footprints());
  await replace('LocationShare', [
    {objectId: 'share1', project: ptr('MappingProject', PROJECT), groupId: '2468', owner: true, isQuit: false,
      isPublic: true, groupName: 'Sample group', name: 'Owner', floorName: 'F1', latitude: 32.06010, longitude: 118.7803},
    {objectId: 'share2', project: ptr('MappingProject', PROJECT), groupId: '2468', owner: false, isQuit: false,
      isPublic: true, groupName: 'Sample group', name: 'Member', floorName: 'F2', latitude: 32.06030, longitude: 118.7805},
  ]);
  const lsr = await call('POST', '/files/sample01.lsr', 'sample01 positioning data\n', 'text/plain');
  await replace('AndroidLSR', [
    {objectId: 'lsrSample01', buildingId: 'sample01', name: 'sample01.lsr', file: {__type: 'File', name: lsr.name, url: lsr.url}},
  ]);
  const photo = await call('POST', '/files/elevator.txt', 'elevator lobby photo placeholder\n', 'text/plain');
  await replace('NavigationPhoto', [
    {objectId: 'photoLift1', buildingId: 'sample01', url: photo.url, comment: '电梯厅', selfId: 3},
  ]);
  const apk = await call('POST', '/files/ipsmap.apk', 'placeholder update package\n', 'application/vnd.android.package-archive');
  await call('PUT', '/config', {params: {
    aos_app_url: apk.url, aos_version_name: '1.05', aos_version_code: 105,
    aos_app_info: 'Sample release notes', aos_min_version_code: 1,
  }});
  console.log('seeded ' + URL);
}

main().catch((e) => { console.error(e.message); process.exit(1); });
