// The classes the app saves and queries, with their fields (from its models and queries), declared
// to Parse Server so that a new database answers every query the app makes.
const User = { type: 'Pointer', targetClass: '_User' };
const weekRow = {
  androidDeviceId: 'String', userId: User, emailId: 'String', currentWeekDate: 'Date', currentWeekPoints: 'Number',
  position: 'String', multiplier: 'Number', previousWeeksPoints: 'Array', previousWeeksDates: 'Array',
  previousWeeksPositions: 'Array',
};
const weekly = { isCurrentWeek: 'Boolean', currentWeekDate: 'Date' };

const classes = {
  _User: { fullName: 'String', profileImage: 'File' },
  _Installation: { user: User },
  Deals: {
    Rank: 'Number', title: 'String', DealText: 'String', DealLink: 'String', DealImage: 'File', counter: 'Number',
    minutes: 'Number', noOfTaps: 'Number', lastTap: 'Date', winnerUserId: User, winnerDeviceId: 'String',
  },
  UsersDealsClicks: {
    DealId: { type: 'Pointer', targetClass: 'Deals' }, UserId: User, DeviceId: 'String', TapTime: 'Date', noOfTaps: 'Number',
  },
  EasyCodeUserScores: weekRow,
  UsersPointsVIPCode: { ...weekRow, minutes: 'Number', multiplierPkgNo: 'Number', friendsCount: 'Number', miniHeartCounts: 'Number' },
  EasyCodeWeeklyWinners: weekly,
  VIPCodeWeeklyWinner: { ...weekly, winnerPoints: 'Number', winnerUserId: User, winnerDeviceId: 'String' },
  EasyWinnersPrices: { winnerPosition: 'Number', winningPrice: 'String' },
  WeeklyPrices: {
    buttonText: 'String', winner1stPrice: 'String', winner2ndPrice: 'String', winner3rdPrice: 'String',
    winner4thPrice: 'String', winner5thPrice: 'String',
  },
  Bonus: { day: 'String', points: 'String' },
  GiftCode: {
    easyCodeHeartLimit: 'Number', GiftCodeImage: 'File', code_text: 'String', amazonComCodes: 'String', amazonDeCodes: 'String',
  },
  BreakTimeSubscription: { userId: User, deviceId: 'String', noOfSubscriptions: 'Number', subscriptionDate: 'Date' },
  Friends: { user: User, friend: User, requestStatus: 'Boolean' },
  Posts: {
    userPicture: 'File', countryImage: 'File', instagramId: 'String', snapchatId: 'String', userId: 'String', user: User,
    country_code: 'String', country_name: 'String', postApproved: 'Boolean', packageNo: 'Number', packageName: 'String',
    likesCount: 'Number', likedByUsers: 'Array',
  },
  PostLikes: { postId: { type: 'Pointer', targetClass: 'Posts' }, likeByUsers: 'Array', noOfLikes: 'Number' },
};

// Open to the app, as the classes that it made by saving were (Parse Server closes addField itself).
const everyone = { '*': true };
const classLevelPermissions = {
  find: everyone, count: everyone, get: everyone, create: everyone, update: everyone, delete: everyone, protectedFields: { '*': [] },
};

// Parse Server's `schema.definitions`: { className, fields: { name: { type, targetClass } }, classLevelPermissions }
module.exports = Object.entries(classes).map(([className, fields]) => ({
  className,
  classLevelPermissions,
  fields: Object.fromEntries(Object.entries(fields).map(([name, type]) => [name, typeof type === 'string' ? { type } : type])),
}));
